/*
 * Resolves app files inside the external cache directory, falling back to internal cache when
 * external storage is unavailable, and keeps a "tmp" subdirectory for temporary files. The single
 * instance captures the application context on first use, and each path call resolves the
 * directory again. Cleanup walks the tmp tree on a background task, deleting files older than a
 * configured lifetime, then logs the count.
 */
package com.renrador.smandroid.data.file;

import android.content.Context;
import android.os.AsyncTask;

import com.renrador.smandroid.SMAndroid;
import com.renrador.smandroid.SMAndroidConstants;

import java.io.File;

import roboguice.util.Ln;

public class FilesProvider {

	private Context context;

	/**	Singleton - Constructor 	*/
	private FilesProvider(){
		context = SMAndroid.getApplication();
	}

	/**	Singleton - Instance 		*/
	private static FilesProvider instance;		
	public static FilesProvider getInstance(){
		if (instance==null) instance = new FilesProvider();
		return instance;
	}

	/** Returns the external cache directory.<br/>
	 * If it is not available, returns base cache directory.
	 */
	private File getDirectory(){
		File dir = context.getExternalCacheDir();
		if (dir==null) dir= context.getCacheDir();
		return dir;
	}

	private File getTmpDirectory(){
		File tmpDir = new File(getDirectory(),"tmp");
		tmpDir.mkdir();
		return  tmpDir;
	}

	public File getFile(String fileName){
		// Characters other than letters, digits, "_", "-" and "." become "_", so "a b/c.png" maps
		// to "a_b_c.png"; a null name yields null.
		return fileName==null?null: new File(getDirectory(),fileName.replaceAll("[^a-zA-Z0-9_\\-\\.]","_"));
	}

	public File getTempFile(String fileName){
		return new File(getTmpDirectory(), fileName);
	}


	/**
	 * Removes old temporary files
	 */
	public void deleteOldTmpFiles() {
		// The cutoff is fixed once, before the task starts, so every file is judged against the
		// same moment.
		final long thresholdDate = System.currentTimeMillis() - SMAndroidConstants.TMP_FILES_MAX_LIFE_MILLIS; 

		AsyncTask<File, File, File> asyncTask = new AsyncTask<File, File, File>(){

			private int filesDeletedCount;

			@Override
			protected File doInBackground(File... params) {
				for (File file:params){
					if (file.isDirectory()){
						// Recursion descends into subdirectories, but the directories themselves
						// are never deleted, only files.
						doInBackground(file.listFiles());
					}else if (file.lastModified()<thresholdDate){
						// delete file
						if (file.delete()){
							filesDeletedCount++;
						}
					} 
				}
				return null;
			}

			@Override
			protected void onPostExecute(File result) {
				Ln.d("deleteOldTmpFiles(); Files deleted:%s;",filesDeletedCount);
			}

		};
		asyncTask.execute(getTmpDirectory().listFiles());

	}
	
	
}
