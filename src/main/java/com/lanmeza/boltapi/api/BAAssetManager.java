/*
 * Caches a Bolt channel's branding assets under the app cache directory, one folder per connection
 * string, channel and language. A server load builds a channel-asset request and, once the
 * response arrives, writes it to disk before handing it to the caller's callback. The response,
 * minus its asset contents, goes into a `<channel>.bacar` file, and each asset's content goes into
 * its own file beside it. A disk load reads that `.bacar` file back. The root assets folder is
 * resolved once per instance and then reused.
 */
package com.lanmeza.boltapi.api;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanmeza.boltapi.api.json.BADefaultObjectMapper;
import com.lanmeza.boltapi.api.request.BAGetChannelAssetRequest;
import com.lanmeza.boltapi.api.request.BAGetChannelAssetsResponse;
import com.lanmeza.boltapi.dom.BABrandingAsset;
import com.lanmeza.boltapi.util.BAEncodingUtils;
import com.lanmeza.boltbml.dom.BBCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.collections4.Transformer;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import roboguice.util.Ln;

public class BAAssetManager {

	/**
	 * Extension of the per-channel file that holds the response without its asset contents.
	 */
	private static final String CHANNEL_ASSETS_EXTENSION = ".bacar";

	// ***************************************************
	// Private members
	
	private File assetsDir = null; 
	
	// ***************************************************
	// Public methods
	
	public File createChannelAssetsDirectory(Context context, BAApiConnectionString connectionString, String language) {
		
		// Keying the folder on the full connection string keeps channels of the same name from
		// different connection strings apart.
		String connectionStringKey = BAEncodingUtils.md5Hex(connectionString.getConnectionString());
		String channelKey = connectionString.getBoltChannel();
		// A blank or null language shares the "default" folder.
		String languageKey = (StringUtils.isBlank(language) ? "default" : language);

		File assetsDir = getOrCreateAssetsDirectory(context);
		File csKeyDir = new File(assetsDir, connectionStringKey);
		File channelDir = new File(csKeyDir, channelKey);
		File languageDir = new File(channelDir, languageKey);
		
		// Creates any missing levels; the directory is returned whether or not this call created
		// it, so callers may still fail when writing into it.
		languageDir.mkdirs();
		
		return languageDir;
	}

	/**
	 * Load asset version from server
	 * @param reqFactory the request factory to be used in order to build the request
	 * @param connectionString the connection string
	 * @param sinceChange the change from which assets are requested
	 * @param language the language to be fetched
	 * @param callback the callback to be called with the result of the call
	 */
	public void loadChannelAssetsFromServer(BARequestFactory reqFactory, final BAApiConnectionString connectionString, String sinceChange, final String language, final BBCallback<BAGetChannelAssetsResponse> callback) {
		final Context context = reqFactory.getContext();
		// A null connection string sends the request with a null channel key.
		final String channel = (connectionString == null ? null : connectionString.getBoltChannel());
		
		// Build request
		BAGetChannelAssetRequest req = new BAGetChannelAssetRequest();
		req.setSettings(reqFactory.getRequestSettings());
		req.setChannelKey(channel);
		req.setSinceChange(sinceChange);
		req.setLanguage(language);
		// Setters must run before build().
		req.build();

		// Ask server
		req.executeApiCall(reqFactory, new BBCallback<BAGetChannelAssetsResponse>() {
			@Override
			public void call(Exception ex, BAGetChannelAssetsResponse serverRes) {
				// Logs the response version, the names of the contents received and each asset's
				// attachment key; all three fall back when the response or its parts are null.
				Ln.i("loadChannelAssetsFromServer loaded version %s with contents %s and assets %s for channel %s language %s", 
						(serverRes == null ? "[null response]" : serverRes.getObjectVersion()),
						(serverRes == null || serverRes.getAssetsContent() == null ? null : serverRes.getAssetsContent().keySet()),
						(serverRes == null || serverRes.getAssets() == null ? null : CollectionUtils.collect(serverRes.getAssets(), new Transformer<BABrandingAsset, String>() {
							@Override
							public String transform(BABrandingAsset assetObj) {
								return (assetObj == null ? null : assetObj.getAttachmentKey());
							}
						})),
						channel, 
						language);
				// Store assets
				if (serverRes != null) {
					// Storing runs before the caller's callback, so the files are on disk when it
					// fires; write failures are logged inside storeAssets rather than thrown.
					storeAssets(context, connectionString, language, serverRes);
				}
				// Continue - Send back the callback
				callback.call(ex, serverRes);
			}
		});
		
	}

	/**
	 * Load asset version from local disk
	 * @param context the current context used to locate the file
	 * @param connectionString the connection string
	 * @param language the language to be fetched
	 * @param callback the callback to be called with the result of the call
	 */
	public void loadChannelAssetsFromDisk(Context context, BAApiConnectionString connectionString, String language, BBCallback<BAGetChannelAssetsResponse> callback) {
		String channel = connectionString.getBoltChannel();
		InputStream is = null;
		
		// Read existing file for this request
		File file = createChannelAssetsFile(context, connectionString, language);
		try {
			// Open file content
			is = (file.exists() && file.isFile() ? new BufferedInputStream(FileUtils.openInputStream(file)) : null);

			// Decode file content
			BAGetChannelAssetsResponse res = (is == null ? null : createObjectMapper().readValue(is, BAGetChannelAssetsResponse.class));

			// Closed as soon as decoding ends; the finally block closes it again to cover the
			// exception path.
			IOUtils.closeQuietly(is);
			Ln.i("loadChannelAssetsFromDisk loaded version %s with assets %s and files %s for channel %s language %s",
					(res == null ? "[null response]" : res.getObjectVersion()),
					(res == null || res.getAssets() == null ? null : CollectionUtils.collect(res.getAssets(), new Transformer<BABrandingAsset, String>() {
						@Override
						public String transform(BABrandingAsset assetObj) {
							return (assetObj == null ? null : assetObj.getAttachmentKey());
						}
					})),
					(res == null ? null : CollectionUtils.collect(Arrays.asList(file.getParentFile().listFiles()), new Transformer<File, String>() {
						@Override
						public String transform(File arg0) {
			            	return arg0.getName();
			            }
					})),
					channel, 
					language);
			callback.call(null, res);
		}
		catch (IOException e) {
			Ln.e(e, "loadChannelAssetsFromDisk failed to get file content: %s", (file == null ? file : file.getAbsolutePath()));
			// Jackson's parse errors extend IOException, so a corrupt .bacar file also lands here
			// and reaches the callback as (e, null).
			callback.call(e, null);
		}
		finally {
			// Close resources silently
			IOUtils.closeQuietly(is);
		}
		
	}
	
	// ***************************************************
	// Private methods
	
	private void storeAssets(Context context, BAApiConnectionString connectionString, String language, BAGetChannelAssetsResponse serverRes) {

		if (serverRes == null) {
			return;
		}
		BufferedOutputStream os = null;

		// Store global channel asset object - without the actual content
		try {
			// The copy is written instead of serverRes, whose content map is still read below and
			// is handed unchanged to the callback.
			BAGetChannelAssetsResponse outObject = (BAGetChannelAssetsResponse) serverRes.clone();
			outObject.setAssetsContent(null);
			// Write all
			File file = createChannelAssetsFile(context, connectionString, language);
			// Commons IO creates missing parent folders and truncates an existing file, so each
			// load replaces the previous metadata.
			os = new BufferedOutputStream(FileUtils.openOutputStream(file));
			createObjectMapper().writeValue(os, outObject);
		}
		catch (Exception ex) {
			// A failure here is only logged; the asset files below are still written.
			Ln.e(ex, "Failed to update local channel assets file for channel with key: %s and language %s", (connectionString == null ? null : connectionString.getBoltChannel()), language);
		}
		finally {
			IOUtils.closeQuietly(os);
		}
		
		// Store assets
		Map<String, String> assetsContent = MapUtils.emptyIfNull(serverRes.getAssetsContent());
		Set<Map.Entry<String, String>> assetEntries = assetsContent.entrySet();
		
		for (Map.Entry<String, String> entry : assetEntries) {
			
			// Entries without a name or content are skipped.
			if (entry.getKey() == null || entry.getValue() == null) {
				continue;
			}
			String assetName = entry.getKey();
			String assetContent = entry.getValue();
			
			try {
				File channelAssetsDir = createChannelAssetsDirectory(context, connectionString, language);
				File assetFile = new File(channelAssetsDir, assetName);
				// Names are resolved canonically and must land strictly inside the channel folder:
				// "logo.png" passes, while "../x" resolves to the channel's parent folder and is
				// skipped.
				if (!assetFile.getCanonicalPath().startsWith(channelAssetsDir.getCanonicalPath() + File.separator)) {
					Ln.w("Skipping branding asset located outside of the assets folder: %s", assetName);
					continue;
				}
				
				// Overwrites any earlier file of the same name.
				FileUtils.writeStringToFile(assetFile, assetContent, "UTF-8");
			}
			catch (Exception ex) {
				Ln.e(ex, "Failed to write file for branding asset: %s", assetName);
			}
			
		}
		
	}
	
	// *****
	// Helpers
	
	private ObjectMapper createObjectMapper() {
		// Each read or write gets a fresh mapper.
		return new BADefaultObjectMapper();
	}
	
	private File createChannelAssetsFile(Context context, BAApiConnectionString connectionString, String language) {
		File channelDir = createChannelAssetsDirectory(context, connectionString, language);
		String channelKey = connectionString.getBoltChannel();
		// For channel "news" this gives "news.bacar", stored in the same folder as the asset
		// files.
		String fileName = StringUtils.join(new String[] { channelKey, CHANNEL_ASSETS_EXTENSION });
		File channelFile = new File(channelDir, fileName);
		return channelFile;
	}
	
	// Uses instance variable to cache the directory
	private File getOrCreateAssetsDirectory(Context context) {
		// Cached per instance, so the cache-folder lookup runs at most once per successful call.
		if (assetsDir != null) {
			return assetsDir;
		}
		else {
			String dirName = BAAssetManager.class.getSimpleName();
			File dir = new File(context.getCacheDir(), dirName);
	        int n = 1;
	        // mkdir fails when the path already exists, so an existing directory is accepted and
	        // only a non-directory at that path (or a failed create) moves on to the next name.
	        while (!dir.mkdir() && !dir.isDirectory()) {
	        	if (n > 10) {
	        		// With n starting at 1 the candidates are the base name, then base1 through
	        		// base10, so eleven attempts are made before giving up.
	        		throw new RuntimeException("Cannot create asset folder");
	        	}
	        	dir = new File(context.getCacheDir(), dirName + n++);
	        }
	        // Store
	        assetsDir = dir;
			return assetsDir;
		}
	}

}
