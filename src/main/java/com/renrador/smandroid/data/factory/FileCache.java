package com.renrador.smandroid.data.factory;

import com.renrador.smandroid.data.decoder.SMDecoder;
import com.renrador.smandroid.data.decoder.SMEncoder;
import com.renrador.smandroid.data.file.FilesProvider;
import com.renrador.smandroid.utils.TimeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.Writer;
import java.util.Date;

import org.apache.commons.io.IOUtils;

import roboguice.util.Ln;

/**
 * Static helpers that store objects in files from FilesProvider. They use two formats: Java
 * serialization, and text produced by SMEncoder and read by SMDecoder.
 */
public abstract class FileCache {

	protected static final FilesProvider filesProvider = FilesProvider.getInstance();
	/**
	 * One lock for the whole process, shared by the load and save of serialized objects, so a read
	 * never opens a file while a write is in progress. The text helpers do not take it.
	 */
	static private Object lock = new Object();

	protected static void deleteFile(String fname) {
		File check = filesProvider.getFile(fname);
		if (check != null && check.exists())
			check.delete();
	}

	/**
	 * Returns null when the file is missing or on any failure. clazz is used only in log messages.
	 * The cast is unchecked, so a file holding another type fails later, where the result is used.
	 */
	public static <T extends Serializable> T loadObjectFromFileCache(String filename,	Class<T> clazz) {
		T result = null;
		Date start = new Date();
		final File cache = filesProvider.getFile(filename);
		if (!cache.exists()) {
			result = null;
		} else {
			FileInputStream fileInput = null;
			ObjectInputStream objectInput = null;
			try {
				synchronized (lock) {
					fileInput = new FileInputStream(cache);
					objectInput = new ObjectInputStream(fileInput);
					result = (T) objectInput.readObject();
				}
				Ln.i("loadObjectFromFileCache(); Returning object from file. File:%s; Class:%s; Time:%s;",
						filename, clazz.getName(), TimeUtils.getElapsed(start));
			} catch (Exception e) {
				Ln.e(e, "loadObjectFromFileCache(); Failed to get object from file. File:%s; Class:%s; Time:%s;",
						filename, clazz.getName(), TimeUtils.getElapsed(start));
			} finally {
				// closeQuietly ignores null and swallows close errors, so a stream that failed to
				// open is skipped.
				IOUtils.closeQuietly(objectInput);
				IOUtils.closeQuietly(fileInput);
			}
		}
		return result;
	}

	/**
	 * Overwrites any existing file. Failures are only logged; a partly written file then makes the
	 * next load log an error and return null.
	 */
	public static <T extends Serializable> void saveObjectToFileCache(String filename, T object) {
		final File cache = filesProvider.getFile(filename);
		FileOutputStream fileOut = null;
		ObjectOutputStream objectOut = null;
		try {
			synchronized (lock) {
				fileOut = new FileOutputStream(cache);
				objectOut = new ObjectOutputStream(fileOut);
				objectOut.writeObject(object);
			}
		} catch (Exception e) {
			Ln.e(e); 
		} finally {
			IOUtils.closeQuietly(objectOut);
			IOUtils.closeQuietly(fileOut);
		}
	}

	/**
	 * Loads a decoded object from the cache.
	 * If something goes wrong, it logs the error and returns null.
	 *
	 * @param fileName the name of the file to load.
	 * @param decoder	how the file should be decoded
	 * @param <T> The type of the object to return.
	 * @return   the object that is loaded.
	 */
	protected static <T> T getFromFileCache(String fileName, SMDecoder<T> decoder) {
		// Any exception while opening or decoding is logged and gives null, the same as a missing
		// file.
		final File cache = filesProvider.getFile(fileName);
		if (cache.exists()) {
			FileReader fr = null;
			try {
				fr = new FileReader(cache);
				return decoder.decode(fr);
			} catch (Exception e) {
				Ln.e(e, "Failed to decode cached object. Returning null.");
			} finally {
				IOUtils.closeQuietly(fr);
			}
		}
		return null;
	}
	
	/**
	 * saves an object to the cache.
	 *
	 * @param fileName the name of the file to save
	 * @param objectToSave the object to save
	 * @param encoder the encoder to use for the object
	 */
	protected static <T> void saveToFileCache(String fileName, T objectToSave, SMEncoder<T> encoder) {
		File cache = filesProvider.getFile(fileName);
		Reader r = null;
		Writer w = null;
		try {
			// Encoding runs before the FileWriter opens, so an exception from encode leaves the
			// existing file untouched. Only IOException is caught; other exceptions propagate.
			r = new StringReader(encoder.encode(objectToSave));
			w = new FileWriter(cache);
			IOUtils.copy(r, w);
		} catch (IOException e) {
			Ln.e(e, "Failed to write object on tmp file");
		} finally {
			IOUtils.closeQuietly(r);
			IOUtils.closeQuietly(w);
		}
	}
}
