/*
 * Loads article lists for a stream or a tag set from the "updatesByTags" endpoint, decodes the
 * JSON off the UI thread and delivers the list to a caller's delegate on the UI thread. Content is
 * kept in a static in-memory map shared by every instance and in a JSON file per stream id. NEW
 * loads overwrite both caches and send the cached checksum with the request. MORE loads page
 * backwards with a "before" date that an earlier load on the same instance must have set. CACHE
 * loads read memory first, then the file.
 */
package com.renrador.smandroid.data.factory;

import android.app.Activity;
import android.os.AsyncTask;

import com.renrador.smandroid.SMAndroidConstants;
import com.renrador.smandroid.data.decoder.SMUpdatesDecoder;
import com.renrador.smandroid.data.delegate.Delegate;
import com.renrador.smandroid.data.delegate.SimpleDelegate;
import com.renrador.smandroid.data.dom.SMContent;
import com.renrador.smandroid.data.dom.SMUpdates;
import com.renrador.smandroid.data.dom.article.SMArticle;
import com.renrador.smandroid.data.file.FilesProvider;
import com.renrador.smandroid.data.preferences.Preferences;
import com.renrador.smandroid.data.request.APIRequest;
import com.renrador.smandroid.data.request.RequestService;
import com.renrador.smandroid.data.request.Response;
import com.renrador.smandroid.ui.utils.DateUtils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import roboguice.util.Ln;

public class SMArticleFactory implements Serializable {

  private static final long serialVersionUID = -6702113911656270356L;
  private static final Integer DEFAULT_ARTICLES_COUNT = SMAndroidConstants.DEFAULT_REQUEST_ARTICLES_COUNT;
  private static final Integer DEFAULT_MORE_ARTICLES_COUNT = com.renrador.smandroid.SMAndroidConstants.DEFAULT_MORE_ARTICLES_COUNT;
  private static final String REQUEST_PATH = "updatesByTags";
  /**
   * Both services are static but are reassigned by every constructor call, so all instances share
   * the most recently fetched ones.
   */
  private static RequestService requestService;
  private static FilesProvider filesProvider;

  /**
   * Keyed by the cache file name, so every factory with the same stream id, including tag
   * factories, shares one entry. Access is guarded by synchronizing on the map itself.
   */
  private static HashMap<String, SMContent> articleCache = new HashMap<String, SMContent>();

  private static SMContent getCachedContent(String key) {
    synchronized (articleCache) {
      return articleCache.get(key);
    }
  }

  private String[] tags;
  private String streamId;

  /**
   * Transient, so it is null after deserialization and is lazily recreated by the synchronized
   * getter below.
   */
  private transient ExecutorService executorService;

  private synchronized ExecutorService getExecutorService() {
    if (executorService == null) {
      executorService = Executors.newCachedThreadPool();
    }
    return executorService;
  }

  /**
   * Oldest and newest modification dates of the content this instance has loaded. earliestModified
   * feeds the "before" paging parameter. A null lastModified marks an instance that has not loaded
   * anything yet.
   */
  private Date earliestModified = null;
  private Date lastModified = null;

  private SMArticleFactory() {
    requestService = RequestService.getInstance();
    filesProvider = FilesProvider.getInstance();
  }

  private SMArticleFactory(String streamId, String[] tags) {
    this();
    this.streamId = streamId;
    this.tags = tags;
  }

  public static SMArticleFactory getFactoryForStream(String stream) {
    return new SMArticleFactory(stream, null);
  }

  public static SMArticleFactory getFactoryForTags(String streamId, String... tags) {
    return new SMArticleFactory(streamId, tags);
  }

  public String getStreamId() {
    return streamId;
  }

  public void getNewArticles(final Delegate<ArrayList<SMArticle>> delegate, final Activity activity) {
    getNewArticles(DEFAULT_ARTICLES_COUNT, delegate, activity);
  }

  public void getMoreArticles(final Delegate<ArrayList<SMArticle>> delegate, final Activity activity) {
    getMoreArticles(DEFAULT_MORE_ARTICLES_COUNT, delegate, activity);
  }

  private void getNewArticles(final Integer count, final Delegate<ArrayList<SMArticle>> uiDelegate, final Activity activity) {
    // With neither a stream nor tags there is nothing to ask for, so the delegate receives
    // success(null) synchronously and no request is sent.
    if (this.streamId == null && this.tags == null) {
      uiDelegate.success(null);
    } else {
      APIRequest request = createRequest(count);
      SMContent cachedContent = getCachedContent(getCacheFileName());
      // The checksum of the content already held in memory is sent so the server can compare it
      // against its current content.
      if (cachedContent != null && StringUtils.isNotBlank(cachedContent.getContentChecksum())) {
        request.addHeader("cont_checksum", cachedContent.getContentChecksum());
      }

      // Wraps the UI delegate. A raw response string is not handed to the UI but decoded on a
      // background thread as NEW content.
      SimpleDelegate<String, ArrayList<SMArticle>> callDecodeTaskDelegate = new SimpleDelegate<String, ArrayList<SMArticle>>(uiDelegate) {
        private static final long serialVersionUID = -3324949203454771860L;

        @Override
        public void success(String response) {
          new DecodeJsonTask(response, ContentSource.NEW, uiDelegate, activity).execute();
        }
      };

      getArticles(request, callDecodeTaskDelegate, activity);
    }
  }

  private void getArticles(APIRequest request, Delegate factoryDelegate, Activity activity) {
    request.addDelegate(factoryDelegate);
    requestService.start(request, activity);
  }

  private APIRequest createRequest(Integer count) {
    APIRequest request = new APIRequest(REQUEST_PATH);

    // A null count omits "limit" entirely.
    if (count != null) {
      request.addParameter("limit", count.toString());
    }

    // Tags take precedence over the stream id, and each tag becomes a repeated "tags" parameter.
    // Tags {"a","b"} give tags=a&tags=b. With stream "5" and no tags, one tag is sent:
    // TAG_PREFIX_STREAM_ID followed by "5".
    if (this.tags != null) {
      for (String tag : this.tags) {
        request.addParameter("tags", tag);
      }
    } else if (this.streamId != null) {
      request.addParameter("tags", SMAndroidConstants.TAG_PREFIX_STREAM_ID + streamId);
    }

    return request;
  }

  public void getMoreArticles(final Integer count, final Delegate<ArrayList<SMArticle>> uiDelegate, final Activity activity) {
    APIRequest request = createRequest(count);
    // Before any load has set earliestModified, no "before" is sent, so the request matches a NEW
    // request apart from its count and how its result is stored.
    if (this.earliestModified != null) {
      request.addParameter("before", DateUtils.toServerString(this.earliestModified));
    }

    SimpleDelegate<String, ArrayList<SMArticle>> callDecodeTaskDelegate = new SimpleDelegate<String, ArrayList<SMArticle>>(uiDelegate) {
      private static final long serialVersionUID = 5742123251224092121L;

      @Override
      public void success(String response) {
        new DecodeJsonTask(response, ContentSource.MORE, uiDelegate, activity).execute();
      }
    };

    getArticles(request, callDecodeTaskDelegate, activity);
  }

  public void getArticlesFromCache(final Delegate<ArrayList<SMArticle>> uiDelegate) {
    new GetArticlesFromCacheTask(uiDelegate).execute();
  }
  
  /**
   * Blocking call that does file I/O, so callers on the UI thread should use the delegate overload
   * instead. Memory is consulted only when a stream id is set. The file is read when memory yields
   * nothing, including an empty list.
   */
  public ArrayList<SMArticle> getArticlesFromCache() throws IOException {
    ArrayList<SMArticle> articleList = new ArrayList<SMArticle>();
    String cacheKey = getCacheFileName();
    if (this.streamId != null) {
      SMContent content = getCachedContent(cacheKey);
      ArrayList<SMArticle> list = content == null ? null : content.getContentItem();
      if (list != null) {
        articleList.addAll(list);
        saveFactoryRelevantInfo(content, ContentSource.CACHE);
      }
    }

    Reader inputReader = null;
    File cacheFile = filesProvider.getFile(cacheKey);

    if (articleList.isEmpty() && cacheFile.exists()) {
      try {
        inputReader = new FileReader(cacheFile);
        String json = IOUtils.toString(inputReader);
        // Decoding as CACHE updates this instance's dates but never rewrites the file it was just
        // read from.
        SMUpdates updates = getContentFromJsonAndSaveItToCache(json, ContentSource.CACHE);
        if (updates != null && updates.getContent() != null && updates.getContent().getContentItem() != null) {
          articleList.addAll(updates.getContent().getContentItem());
        }
      } finally {
        IOUtils.closeQuietly(inputReader);
      }
    }

    return articleList;
  }

  public boolean cacheExists() {
    File cacheFile = filesProvider.getFile(getCacheFileName());
    // A zero-length file counts as no cache.
    return cacheFile != null && cacheFile.exists() && cacheFile.length() > 0;
  }

  public Date dateOfCache() {
    File cacheFile = filesProvider.getFile(getCacheFileName());
    return (cacheFile != null && cacheFile.exists()) ? new Date(cacheFile.lastModified()) : null;
  }

  private SMUpdates getContentFromJson(String json) {
    SMUpdates updates = null;
    try {
      SMUpdatesDecoder decoder = new SMUpdatesDecoder();
      // Any decoding error is logged and turned into a null result, so callers must handle null
      // rather than catch an exception.
      updates = decoder.decode(json).getUpdates();
    } catch (Exception e) {
      Ln.e(e, "Failed to decode updates, returning null.");
    }

    return updates;
  }

  private SMUpdates getContentFromJsonAndSaveItToCache(String json, ContentSource source) throws IOException {
    SMUpdates updates = getContentFromJson(json);
    
    saveFactoryRelevantInfo(json, updates, source);
    
    return updates;
  }

  private void saveFactoryRelevantInfo(String json, SMUpdates updates, ContentSource source) {
    // Missing or empty item lists leave the dates, the memory cache and the file untouched. An
    // empty response therefore keeps the previously cached articles.
    if (updates != null && updates.getContent() != null && updates.getContent().getContentItem() != null
        && !updates.getContent().getContentItem().isEmpty()) {
      saveFactoryRelevantInfo(updates.getContent(), source);
      if (ContentSource.NEW.equals(source)) {
        saveContentToCache(json, updates);
        
        // store the last updated time of the stream
        Preferences.setStreamLastUpdatedTime(streamId, new Date());
      }
    }
  }

  private void saveFactoryRelevantInfo(SMContent content, ContentSource source) {
    if (content != null) {
      // NEW always resets both dates and the shared memory entry. The first load of any source on
      // a fresh instance does the same, because lastModified is still null. After that, MORE only
      // moves earliestModified back, and CACHE changes nothing.
      if (ContentSource.NEW.equals(source) || this.lastModified == null) {
        this.lastModified = content.getLastModified();
        this.earliestModified = content.getEarliestModified();
        synchronized (articleCache) {
          SMArticleFactory.articleCache.put(getCacheFileName(), content);
        }
      } else {
        if (ContentSource.MORE.equals(source)) {
          this.earliestModified = content.getEarliestModified();
        }
      }

      // Reads the shared entry back only to log it next to this instance's dates.
      SMContent c = getCachedContent(getCacheFileName());
      Date cLM = null, cEM= null;
      if (c != null) {
        cLM = c.getLastModified();
        cEM = c.getEarliestModified();
      }
      Ln.d("saveFactoryRelevantInfo(%s); sid:%s; lM:%s; eM:%s; articleCache[ lM:%s; eM:%s; ]", source, this.streamId, this.lastModified, this.earliestModified, cLM, cEM);
    }
  }

  private String getCacheFileName() {
    // Stream "12" gives "articlecache_s12.json". A null stream id gives "articlecache_sx.json",
    // which all stream-less factories share.
    return String.format("articlecache_s%s.json", this.streamId != null ? this.streamId : "x");
  }

  /**
   * Overwrites the whole file with the raw JSON. A write error is only logged, so the memory cache
   * can hold content the file lacks.
   */
  private void saveContentToCache(String json, SMUpdates updates) {
    Reader inputReader = null;
    Writer outputWriter = null;
    File cacheFile = filesProvider.getFile(getCacheFileName());
    try {
      inputReader = new StringReader(json);

      outputWriter = new FileWriter(cacheFile);
      IOUtils.copy(inputReader, outputWriter);
      Ln.d("Article successfully cached. File: %s", getCacheFileName());
    } catch (IOException e) {
      Ln.e(e, "Article failed to be cached. Error writing file to disk. File: %s", getCacheFileName());
    } finally {
      IOUtils.closeQuietly(inputReader);
      IOUtils.closeQuietly(outputWriter);
    }
  }

  public void updateLastAccessedId(String articleId) {
    // Stored under the stream id, so every factory for that stream sees the same last-read
    // article.
    Preferences.setStreamLastAccessedId(getStreamId(), articleId);
  }

  /**
   * Decides how decoded content updates the dates and caches: NEW replaces everything, MORE pages
   * backwards, CACHE only restores state.
   */
  private enum ContentSource {
    NEW, MORE, CACHE;
  }

  /**
   * Runs like an AsyncTask but on this factory's cached thread pool, posting the result back
   * through the given activity's UI thread.
   */
  private class DecodeJsonTask {
    private String json;
    private final ContentSource source;
    private Delegate<ArrayList<SMArticle>> uiDelegate;
    private Activity activity;

    public DecodeJsonTask(String json, ContentSource source, Delegate<ArrayList<SMArticle>> uiDelegate, Activity activity) {
      this.json = json;
      this.source = source;
      this.uiDelegate = uiDelegate;
      this.activity = activity;
    }

    public void execute(final Void... params) {
      getExecutorService().execute(new Runnable() {

        @Override
        public void run() {
          // Decoding and any file write happen on the pool thread. Only the delegate callback runs
          // on the UI thread.
          final Response<SMUpdates> result = doInBackground(params);
          activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
              onPostExecute(result);
            }
          });
        }
      });
    }

    protected Response<SMUpdates> doInBackground(Void... params) {
      Response<SMUpdates> response = null;
      try {
        // Every exception, including runtime ones, is captured in the Response so the UI delegate
        // receives a failure rather than the pool thread dying.
        response = new Response<SMUpdates>(getContentFromJsonAndSaveItToCache(this.json, this.source));
      } catch (Exception e) {
        response = new Response<SMUpdates>(e);
      }

      return response;
    }

    protected void onPostExecute(Response<SMUpdates> result) {
      // A successful result without content, for example from a decode error, still yields a
      // non-null empty list, so the UI never receives null from this path.
      if (result.isSuccess()) {
        if (result != null && result.getResponse() != null && result.getResponse().getContent() != null
            && result.getResponse().getContent().getContentItem() != null) {
          this.uiDelegate.success(result.getResponse().getContent().getContentItem());
        } else {
          this.uiDelegate.success(new ArrayList<SMArticle>());
        }
      } else {
        this.uiDelegate.failure(result.getException());
      }
    }

  }

  /**
   * Reads the cache on a background thread. Only IOException is converted into a delegate failure.
   */
  private class GetArticlesFromCacheTask extends AsyncTask<Void, Void, Response<ArrayList<SMArticle>>> {

    private Delegate<ArrayList<SMArticle>> uiDelegate;

    private GetArticlesFromCacheTask(Delegate<ArrayList<SMArticle>> uiDelegate) {
      this.uiDelegate = uiDelegate;
    }

    @Override
    protected Response<ArrayList<SMArticle>> doInBackground(Void... params) {
      Response<ArrayList<SMArticle>> response;
      try {
        response = new Response<ArrayList<SMArticle>>(getArticlesFromCache());
      } catch (IOException e) {
        response = new Response<ArrayList<SMArticle>>( e);
      }
      return response;
    }

    @Override
    protected void onPostExecute(Response<ArrayList<SMArticle>> result) {
      if (result.isSuccess()) {
        this.uiDelegate.success(result.getResponse());
      } else {
        this.uiDelegate.failure(result.getException());
      }
    }
  }
}
