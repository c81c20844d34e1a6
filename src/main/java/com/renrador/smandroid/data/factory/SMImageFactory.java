package com.renrador.smandroid.data.factory;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.renrador.smandroid.SMAndroid;
import com.renrador.smandroid.data.delegate.Delegate;
import com.renrador.smandroid.data.delegate.ImageViewDelegate;
import com.renrador.smandroid.data.exception.DecoderOutOfMemoryException;
import com.renrador.smandroid.data.file.FilesProvider;
import com.renrador.smandroid.data.request.FileRequest;
import com.renrador.smandroid.data.request.RequestService;
import com.renrador.smandroid.data.request.Response;
import com.renrador.smandroid.ui.factory.BitmapFactory;
import com.renrador.smandroid.ui.factory.BitmapFactory.DecodeResponse;
import com.renrador.smandroid.ui.utils.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;

import roboguice.util.Ln;

/**
 * 
 * TODO: Must change code to handle URLs which will point to images of
 * differing sizes. (test case: FB User photos)
 *
 * Factory to load an image given it's URL and ImageViewDelegate.
 * 
 * Supports URL, disk and resource caching. TODO: support memory cache.
 * 
 * Caching scenarios include 3 cache types from the enum CacheType: CACHE,
 * TMPCACHE and NONE.
 * 
 * 
 */
public class SMImageFactory
{
	/**
	 * Cache types used within the GetImageTask and the DecodeImageTask.
	 */
	public enum CacheType
	{
		CACHE, TMPCACHE, NONE
	}
	/**
	 * A single ExecutorService per factory is used to load and decode all image requests.
	 */
	private final ExecutorService executorService = Executors.newCachedThreadPool();
	/**
	 * getImage() calls requestService to fetch the image.
	 */
	private RequestService requestService = RequestService.getInstance();

	/**
	 * Private constructor to avoid external instantiation. Use getFactory()
	 * instead.
	 */
	private SMImageFactory()
	{
	}

	/**
	 * Used for creating a new factory.
	 * 
	 * @return a new instance of SMImageFactory
	 */
	public static SMImageFactory getFactory()
	{
		// Each call returns a separate factory with its own thread pool.
		return new SMImageFactory();
	}

	/**
	 * Fetches the image contained at the URL src and puts it in the ImageView.
	 * 
	 * @param url
	 *            The URL of the source image
	 * @param uiDelegate
	 *            The delegate in charge of loading the image and handling
	 *            success/failure actions.
	 * @param activity
	 *            Needed to run the success/failure method on the UI thread.
	 *            TODO: Add a streamlined variation that won't need to take an
	 *            activity.
	 */
	public void getImage(String url, final ImageViewDelegate uiDelegate, Activity activity)
	{
		// The plain getImage variants use the temp cache.
		this.getImage(url, uiDelegate, CacheType.TMPCACHE, activity);
	}

	public void getImage(String url, ImageView imageView, Activity activity)
	{
		getImage(url, new ImageViewDelegate(activity, imageView), activity);
	}

	public void getImage(String url, ImageView imageView, int aspectW, int aspectH, Activity activity)
	{
		ImageViewDelegate delegate = new ImageViewDelegate(activity, imageView);
		// aspectW and aspectH are used only as a ratio to set the view's height before the image
		// is loaded.
		delegate.setFixImageHeightBasedOnAspect(true);
		delegate.setSourceWidth(aspectW);
		delegate.setSourceHeight(aspectH);
		getImage(url, delegate, activity);
	}

	/**
	 * Works similarly to getImage except it will cache the image on disk if it
	 * isn't already cached. Subsequent calls to this same URL will load the
	 * image from the disk cache.
	 */
	public void getImageUsingCache(String url, final ImageViewDelegate uiDelegate, Activity activity)
	{
		// CACHE means the file is kept in the permanent location, so later calls for the same url
		// can load it from there.
		this.getImage(url, uiDelegate, CacheType.CACHE, activity);
	}

	public void getImage(String url, final ImageViewDelegate uiDelegate, CacheType cacheType, final Activity activity)
	{

		final ImageInfo imageInfo = new ImageInfo(cacheType);

		// In order to decode the image correctly we will need to know the dimensions of
		// the ImageView it will be contained in - so we might have to wait
		// until this layout happens.
		if (uiDelegate.getImageView().getWidth() > 0)
		{
			new GetImageTask(url, uiDelegate, imageInfo, activity).execute();
		}
		else
		{
			ViewTreeObserver vto = uiDelegate.getImageView().getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				// The listener removes itself once the task starts. This flag makes sure only one
				// GetImageTask starts per call.
				boolean hasImage = false;

				@Override
				public void onGlobalLayout()
				{

					if (hasImage == false)
					{
						if (uiDelegate.getImageView().getWidth() > 0)
						{
							new GetImageTask(url, uiDelegate, imageInfo, activity).execute();
							hasImage = true;
							uiDelegate.getImageView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}

					}
				}

			});
		}

	}

	/**
	 * Decodes the image contained in the File imageFile. The type of decoding done 
	 * will include some information obtained by the imageInfo parameter.
	 * The url parameter is required in order to decide where to save the image file
	 * (if caching).
	 */
	private void callDecoder(final File imageFile, final ImageInfo imageInfo,
			final String url, final ImageViewDelegate uiDelegate, final Activity activity)
	{
		this.executorService.execute(new Runnable()
		{

			@Override
			public void run()
			{
				// doInBackground is called synchronously here on the pool thread. It always
				// returns a Response, holding either the decode result or the caught exception.
				final Response<DecodeResponse> result = new DecodeImageTask(url, imageFile, imageInfo, uiDelegate)
						.doInBackground();
				activity.runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						if (result.isSuccess())
						{
							uiDelegate.success(result.getResponse().bitmap);
						}
						else
						{
							uiDelegate.failure(result.getException());
						}

					}

				});
				// Cache writes run on the worker thread after the result has been posted to the
				// UI. When a resized file was found, targetCacheType is NONE, so this whole block
				// is skipped.
				if (imageInfo != null && !CacheType.NONE.equals(imageInfo.targetCacheType))
				{
					// only save the unsampled file if it didn't come from the unresized cache
					if (imageInfo.saveResizedOnly == false)
					{
						Ln.d("DecodeImageTask:onPostExecute(); saving unsampled to cache. URL:%s;", url);
						new SaveImageToCacheTask(url, imageFile, imageInfo.targetCacheType).doInBackground();
					}

					ImageView imageView = uiDelegate.getImageView();

					// save the resized version of this bitmap as well
					if (result.isSuccess() && result.getResponse().isResized && imageView != null)
					{
						int targetWidth = imageView.getWidth();
						int targetHeight = imageView.getHeight();
						if (targetWidth > 0 && targetHeight > 0)
						{
							Ln.d("DecodeImageTask:onPostExecute(); saving sampled to cache. URL:%s;", url);
							// This is the same Bitmap already handed to uiDelegate.success. The
							// save task checks isRecycled before compressing it.
							new SaveImageBitmapToCacheTask(url, imageInfo.targetCacheType, result.getResponse().bitmap,
									targetWidth, targetHeight).doInBackground();
						}
					}
				}

			}
		});
	}

	/**
	 * 
	 * Takes the input parameters and returns the corresponding cache file
	 * location. The file may not exist yet.
	 * 
	 * @param cacheType
	 *            if CACHE then will use the APP-CACHE directory, else will
	 *            use TEMP-CACHE.
	 * @param url
	 *            The URL that will be deciphered into a filename
	 * @return null if the URL is null, otherwise the cache File
	 */
	public File getCacheFile(CacheType cacheType, String url)
	{
		return getCacheFile(cacheType, url, null, null);
	}

	public File getCacheFile(CacheType cacheType, String url, Integer targetWidth, Integer targetHeight)
	{
		File cacheFile = null;

		// A null url gives a null file, and every caller checks for null before using it.
		if (url == null)
		{
			Ln.w("getCacheFile(); url is null. cacheType:%s", cacheType);
		}
		else
		{
			// Only CACHE maps to the permanent files location. TMPCACHE and NONE both map to the
			// temp location.
			if (CacheType.CACHE.equals(cacheType))
			{
				if (targetWidth != null && targetHeight != null)
				{
					cacheFile = FilesProvider.getInstance().getFile(
							getCacheFileNameResized(url, targetWidth, targetHeight));
				}
				else
				{
					cacheFile = FilesProvider.getInstance().getFile(getCacheFileName(url));
				}
			}
			else
			{
				if (targetWidth != null && targetHeight != null)
				{
					cacheFile = FilesProvider.getInstance().getTempFile(
							getCacheFileNameResized(url, targetWidth, targetHeight));
				}
				else
				{
					cacheFile = FilesProvider.getInstance().getTempFile(getCacheFileName(url));
				}
			}
		}
		return cacheFile;

	}

	public String getCacheFileName(String url)
	{
		// The name is the hex SHA-1 digest of the url, so it is always 40 hex characters no matter
		// how long the url is.
		return new String(Hex.encodeHex(DigestUtils.sha(url)));
	}

	public String getCacheFileNameResized(String url, int w, int h)
	{
		String filename = getCacheFileName(url);
		if (w > 0 && h > 0)
		{
			// For example, a 320 by 240 view gives the digest followed by "_320x240". Each view
			// size gets its own cache entry.
			filename += String.format("_%sx%s", w, h);
		}
		else
		{
			// If either dimension is zero or negative, no resized name exists. Callers pass only
			// positive sizes.
			filename = null;
		}
		return filename;
	}

	public void addResourceToCache(int resourceId, String url, CacheType cacheType)
	{
		// The resource is stored under the unresized name for this url, so a later cached lookup
		// of that url finds it as if it had been downloaded.
		File cacheFile = this.getCacheFile(cacheType, url);
		if (cacheFile != null)
		{
			InputStream input = null;
			OutputStream output = null;
			try
			{
				input = SMAndroid.getApplication().getResources().openRawResource(resourceId);
				output = new FileOutputStream(cacheFile);
				IOUtils.copy(input, output);
				Ln.d("SaveImageToCacheTask:saveFileToCache(); Image saved to %s. URL:%s;", cacheType, url);
			}
			catch (Exception e)
			{
				Ln.w(e, "SaveImageToCacheTask:saveFileToCache(); Failed to save image to %s. URL:%s;", cacheType, url);
				cacheFile.delete();
			}
			finally
			{
				IOUtils.closeQuietly(output);
				IOUtils.closeQuietly(input);
			}
		}
	}

	public void getImageUsingCache(String imageURL, ImageView imageView, Activity activity)
	{
		getImageUsingCache(imageURL, new ImageViewDelegate(activity, imageView), activity);
	}

	private class ImageInfo
	{
		/** Set to true when we can load an image of the appropriate size from cache */
		private boolean alreadyResized = false;
		/** Set to true when we load an image from cache, but we need to save a resized version */
		private boolean saveResizedOnly = false;
		/** Where to load the image from */
		private CacheType sourceCacheType;
		/** Where to save the image */
		private CacheType targetCacheType;
		
		public ImageInfo(CacheType cacheType)
		{
			// Both start as the requested type. GetImageTask later sets only the target to NONE
			// when no saving is needed.
			this.targetCacheType = this.sourceCacheType = cacheType;
		}
	}

	/**
	 * Finds the image for the URL in the cache, or requests it from the web,
	 * and passes the resulting file on to the decoder.
	 * 
	 */
	private class GetImageTask
	{

		protected Response<File> response = null;
		protected ImageViewDelegate uiDelegate;
		protected ImageInfo imageInfo;
		protected String url;
		protected Activity activity;

		public GetImageTask(String url, ImageViewDelegate uiDelegate, ImageInfo imageInfo, Activity activity)
		{
			this.url = url;
			this.uiDelegate = uiDelegate;
			this.imageInfo = imageInfo;
			this.activity = activity;
		}
		
		public void execute(final Void ... params) {
			executorService.execute(new Runnable()
			{ 

				@Override
				public void run()
				{
					 final Void result = doInBackground(params);
					 activity.runOnUiThread(new Runnable()
					 {
						 public void run() 
						 {
							 onPostExecute(result) ;
						 }					 
					 });
				}
				
			});
		}

		protected Void doInBackground(Void ... params)
		{
			File cacheFile = null;

			// if requested, set the image height based on existing aspect ratio
			if (uiDelegate.getFixImageHeightBasedOnAspect() == true)
			{
				Integer w = uiDelegate.getSourceWidth();
				Integer h = uiDelegate.getSourceHeight();
				if (w != null && w > 0 && h != null && h > 0)
				{
					ViewUtils.setHeightBasedOnRatio(uiDelegate.getImageView(), w, h);
				}
			}

			if (uiDelegate != null && uiDelegate.getImageView() != null)
			{
				// first check for a resized file
				int targetWidth = uiDelegate.getImageView().getWidth();
				int targetHeight = uiDelegate.getImageView().getHeight();

				if (targetWidth > 0 && targetHeight > 0)
				{

					// Add these metrics to the URL so that the cache filename
					// is unique and can be retrieved quickly (if it exists)
					File resizedCacheFile = getCacheFile(imageInfo.sourceCacheType, url,
							uiDelegate.getImageView().getWidth(), uiDelegate.getImageView().getHeight());
					if (resizedCacheFile != null && resizedCacheFile.exists() && resizedCacheFile.canRead())
					{
						cacheFile = resizedCacheFile;
						imageInfo.alreadyResized = true;
						// A file of exactly this size needs neither sampling nor saving. Setting
						// the target to NONE turns off every cache write in callDecoder.
						imageInfo.targetCacheType = CacheType.NONE;
					}
				}
			}

			// now check for an unresized file only if the resized one wasn't found
			if (cacheFile == null)
			{
				File unresizedCacheFile = getCacheFile(imageInfo.sourceCacheType, url);
				if (unresizedCacheFile != null && unresizedCacheFile.exists() && unresizedCacheFile.canRead())
				{
					cacheFile = unresizedCacheFile;
					// we MUST resize the image then save it for future re-use
					imageInfo.saveResizedOnly = true;
				}
			}

			if (cacheFile != null)
			{
				Ln.d("GetImageTask:doInBackground(); got image file from %s. Resized?:%s; URL:%s;",
						imageInfo.sourceCacheType, imageInfo.alreadyResized, url);
				response = new Response<File>(cacheFile);
			}

			// if the request couldn't be satisfied using what is on the disk,
			// get from web

			if (response == null)
			{
				Ln.d("GetImageTask:doInBackground(); Requesting image from web. useCache: %s URL:%s",
						imageInfo.sourceCacheType, url);

				Delegate<File> callDecoderDelegate = new Delegate<File>()
				{

					private static final long serialVersionUID = -34814864065674363L;

					@Override
					public void success(File response)
					{
						callDecoder(response, imageInfo, url, uiDelegate, activity);
					}

					@Override
					public void failure(Exception e)
					{
						uiDelegate.failure(e);
					}

				};

				// The request runs asynchronously. Success hands the downloaded file to
				// callDecoder, and failure goes straight to the UI delegate.
				requestService.start(new FileRequest(url, callDecoderDelegate), activity);
			}

			return null;
		}

		protected void onPostExecute(Void result)
		{
			if (response != null)
			{
				// Runs on the UI thread and hands the cached file back to the executor for
				// decoding.
				callDecoder(response.getResponse(), imageInfo, url, uiDelegate, activity);
			}
		}

	}

	/**
	 * <p>
	 * Decodes the given image file into a Bitmap, sampled to the size of the
	 * ImageView if requested.
	 * 
	 * </p>
	 */
	private class DecodeImageTask
	{

		private String url;
		private File imageFile;
		private ImageInfo imageInfo;
		private ImageViewDelegate uiDelegate;

		public DecodeImageTask(String url, File imageFile, ImageInfo imageInfo, ImageViewDelegate uiDelegate)
		{
			this.url = url;
			this.imageFile = imageFile;
			this.imageInfo = imageInfo;
			this.uiDelegate = uiDelegate;
		}

		protected Response<DecodeResponse> doInBackground(Void... voids)
		{
			Response<DecodeResponse> returnVal = null;
			try
			{
				DecodeResponse decodeResponse = decodeBitmapFile(imageFile);
				returnVal = new Response<DecodeResponse>(decodeResponse);
			}
			catch (IOException e)
			{
				returnVal = new Response<DecodeResponse>(e);
			}
			catch (OutOfMemoryError me)
			{
				// OutOfMemoryError is wrapped so the caller's failure path receives an Exception
				// instead of the error escaping the worker thread.
				returnVal = new Response<DecodeResponse>(new DecoderOutOfMemoryException(me));
				// TODO: do we want to remove this from the cache, or leave it in?
			}
			return returnVal;
		}

		private DecodeResponse decodeBitmapFile(File imageFile) throws IOException
		{
			ImageView imageView = uiDelegate.getImageView();

			DecodeResponse decodeResponse;
			// reduce the size of the image in memory that we create
			if (uiDelegate.getScaleImage() == true && imageInfo.alreadyResized == false)
			{
				Ln.d("DecodeImageTask:decodeBitmapFile(); decoding sampled. URL:%s;", url);
				decodeResponse = BitmapFactory.decodeSampledStream(imageFile, imageView.getWidth(),
						imageView.getHeight());
			}
			else
			// no scaling to do - simply decode the entire image
			{
				Ln.d("DecodeImageTask:decodeBitmapFile(); decoding unsampled. URL:%s;", url);
				// false marks this result as not resized, so callDecoder will not store a sampled
				// copy of it.
				decodeResponse = new DecodeResponse(BitmapFactory.decodeFile(imageFile.getAbsolutePath()), false);
			}

			// Rounding is applied after either decode path, so the resized cache entry stores the
			// rounded bitmap.
			if (uiDelegate.getCutImageRound() == true)
			{
				decodeResponse.bitmap = BitmapFactory.createRoundedImage(decodeResponse.bitmap);
			}

			// TODO: discard the image file if the bitmap was created successfully?
			// do we want to continue to cache the file?
			imageFile.deleteOnExit();
			return decodeResponse;
		}

	}

	public class SaveImageToCacheTask
	{
		private String url;
		private File imageFile;
		private CacheType cacheType;

		public SaveImageToCacheTask(String url, File imageFile, CacheType cacheType)
		{
			this.url = url;
			this.imageFile = imageFile;
			this.cacheType = cacheType;
		}

		protected Void doInBackground(Void ... params)
		{

			saveFileToCache(imageFile);
			return null;
		}

		private void saveFileToCache(File fromFile)
		{
			InputStream input = null;
			OutputStream output = null;
			// The destination name comes from url and cacheType, not from fromFile. Saving
			// overwrites any existing file of that name.
			File cacheFile = getCacheFile(cacheType, url);
			if (cacheFile != null)
			{
				try
				{
					input = new FileInputStream(fromFile);
					output = new FileOutputStream(cacheFile);
					IOUtils.copy(input, output);
					Ln.d("SaveImageToCacheTask:saveFileToCache(); Image saved to %s. URL:%s;", cacheType, url);
				}
				catch (Exception e)
				{
					Ln.w(e, "SaveImageToCacheTask:saveFileToCache(); Failed to save image to %s. URL:%s;", cacheType,
							url);
					cacheFile.delete();
				}
				finally
				{
					IOUtils.closeQuietly(output);
					IOUtils.closeQuietly(input);
				}
			}
		}

	}
	
	/**
	 * Saves a resized version of the full-sized downloaded file we have
	 * to save to disk for future re-use.
	 *
	 */
	public class SaveImageBitmapToCacheTask
	{
		private String url;
		private Bitmap bitmap;
		private CacheType cacheType;
		private File targetFile;

		public SaveImageBitmapToCacheTask(String url, CacheType cacheType,  Bitmap bitmap, int targetWidth, int targetHeight)
		{
			this.url = url;
			this.bitmap = bitmap;

			targetFile = getCacheFile(cacheType, url, targetWidth, targetHeight); 
			this.cacheType = cacheType;
		}

	
		protected Void doInBackground(Void ... params)
		{
			if (targetFile == null)
			{
				Ln.w("SaveImageBitmapToCacheTask:doInBackground(); targetFile is null");
				return null;
			}
			// An existing resized file is kept as it is, so the first save of a given size wins.
			if (targetFile.exists() == true)
			{
				Ln.d("SaveImageBitmapToCacheTask:doInBackground(); Image bitmap already exists, skipping. Cache: %s. URL:%s;", cacheType, url);
			}
			else
			{
				FileOutputStream fileOut = null;

				try
				{
					fileOut = new FileOutputStream(targetFile);
					// PNG is lossless, so the quality value 85 has no effect on the output.
					if (bitmap.isRecycled() == false && bitmap.compress(Bitmap.CompressFormat.PNG, 85, fileOut) == true)
					{
						Ln.d("SaveImageBitmapToCacheTask:doInBackground(); Image bitmap saved to %s. URL:%s;", cacheType, url);
					}
					else
					{
						Ln.d("SaveImageBitmapToCacheTask:doInBackground(); Image bitmap NOT saved to %s, deleting file. URL:%s;", cacheType, url);
						// we didn't save it successfully - destroy the file
						IOUtils.closeQuietly(fileOut);
						targetFile.delete();
					}

				}
				catch (FileNotFoundException e)
				{
					Ln.w(e, "SaveImageBitmapToCacheTask:doInBackground(); Failed to save resized bitmap to cache. URL:%s;", url);
				}
				finally
				{
					IOUtils.closeQuietly(fileOut);
				}
			}

			return null;
		}
	}

}
