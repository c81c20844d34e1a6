package com.renrador.smandroid.data.factory;

import android.os.Handler;

import com.renrador.smandroid.SMAndroid;
import com.renrador.smandroid.SMAndroidConstants;
import com.renrador.smandroid.data.decoder.SMResourceDecoder;
import com.renrador.smandroid.data.delegate.Delegate;
import com.renrador.smandroid.data.dom.conf.SMResource;
import com.renrador.smandroid.data.dom.conf.SMResourceType;
import com.renrador.smandroid.data.dom.conf.SMResources;
import com.renrador.smandroid.data.request.APIPostRequest;
import com.renrador.smandroid.data.request.APIRequest;
import com.renrador.smandroid.data.request.RequestService;
import com.renrador.smandroid.ui.listener.SMResourceUpdateStateListener;
import com.renrador.smandroid.ui.listener.SMResourceUpdatedListener;
import com.renrador.smandroid.utils.ChecksumUtils;
import com.renrador.smandroid.utils.NetworkUtils;
import com.renrador.smandroid.utils.SMCollectionUtils;
import com.renrador.smandroid.utils.TimeUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import roboguice.util.Ln;

/**
 * 资源提供工厂
 */
public class SMResourceFactory extends AbstractClassCache<SMResources> {

    /**
     * Thrown by getResource(type, forceRequest) when the type has nothing cached, after a request
     * attempt, so the caller can retry later.
     */
    public static class DownloadInProgressException extends RuntimeException {
        private static final long serialVersionUID = -8023122341061261931L;
    }

    private static final String MAP_FILENAME = "SMRESOURCESMAP";

    private static SMResourceFactory singleton;

    private static final String API_ENDPOINT//
            = "syncResources?type=%s";

    /**
     * One minute (60 * 1000 = 60000 ms) serves as both the checker's repost delay and the minimum
     * age of the last request before an unforced one is sent.
     */
    private static final long UPDATE_THRESHOLD = 60 * 1000L;
    protected final RequestService requestService = RequestService.getInstance();
    private Handler handler;
    private HashMap<Class<?>, SMResourceUpdatedListener> listenersMap = new HashMap<Class<?>, SMResourceUpdatedListener>();
    private HashMap<Class<?>, SMResourceUpdateStateListener> updateListenersMap = new HashMap<Class<?>, SMResourceUpdateStateListener>();
    private Date lastRequested = null;
    private Object handlerLock = new Object();
    private boolean forceRequest = false;

    /**
     * check and request the resources by network if needed
     */
    private Runnable myRunnable = new Runnable() {
        // Checks first, then re-posts itself under handlerLock, so once stopChecker has cleared
        // the handler the loop ends.
        @Override
        public void run() {
            //check any possible resource updates
            tryRequest();
            //post the runnable again to the handler
            synchronized (handlerLock) {
                if (handler != null) {
                    handler.postDelayed(myRunnable, UPDATE_THRESHOLD);
                }
            }
        }
    };

    private SMResourceFactory() {
    }

    /**
     * Returns the factory object
     *
     * @return SMResourceFactory
     */
    public static SMResourceFactory getFactory() {
        // Created on the first call and reused afterwards.
        if (singleton == null) {
            singleton = new SMResourceFactory();
        }
        return singleton;
    }

    /**
     * Start resource checker service.
     */
    public void startChecker() {
        synchronized (handlerLock) {
            if (handler == null) {
                Ln.i("startChecker: resourceChecker start, starting service");
                // new Handler() binds to the calling thread's Looper, so startChecker must run on
                // a thread that has one. Every check, including tryRequest, then runs on that
                // thread.
                handler = new Handler();
                handler.post(myRunnable);
            }
            else {
                Ln.i("startChecker: resourceChecker start, service is already running");
            }
        }
    }

    /**
     * Stop resource checker service
     */
    public void stopChecker() {
        synchronized (handlerLock) {
            if (handler != null) {
                Ln.i("stopChecker: resourceChecker stop: stopping service");
                // Passing null removes every pending callback and message, including the
                // self-reposted runnable.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            else {
                Ln.i("stopChecker: resourceChecker stop: service is already stopped");
            }
        }
    }

    /**
     * Add a listener for notification when {@link SMResources} get updated.
     *
     * @param listener the listener to add.
     */
    public void addListener(SMResourceUpdatedListener listener) {
        // One listener per class, so registering a second instance of the same class replaces the
        // first.
        listenersMap.put(listener.getClass(), listener);
    }

    /**
     * Remove the listener for notification when {@link SMResources} get updated.
     *
     * @param listener the listener to remove.
     */
    public void removeListener(SMResourceUpdatedListener listener) {
        // Only this instance: a newer instance of the same class may have replaced it.
        if (listenersMap.get(listener.getClass()) == listener) {
            listenersMap.remove(listener.getClass());
        }
    }

    /**
     * Add a listener for notification when an update of {@link SMResources} starts and finishes.
     *
     * @param listener the listener to add.
     */
    public void addUpdateStateListener(SMResourceUpdateStateListener listener) {
        updateListenersMap.put(listener.getClass(), listener);
    }

    /**
     * Remove the listener for notification when an update of {@link SMResources} starts and finishes.
     *
     * @param listener the listener to remove.
     */
    public void removeUpdateStateListener(SMResourceUpdateStateListener listener) {
        // Removal is by class, so any instance of the same class removes the registered one.
        updateListenersMap.remove(listener.getClass());
    }

    //**************** Content Accessors *****************//

    /**
     * Get the first resource for a resource type from the local cache.
     *
     * @param type
     * @return {@link SMResource} or null
     */
    public SMResource getResource(final String type) {
        SMResource resource = null;
        if (Arrays.asList(SMResourceType.CONFIGURATION,
                SMResourceType.CHANNEL_SCHEDULE).contains(type)) {
            // These types are not looked up in the map. A placeholder with a null id only supplies
            // the file name, "{type}_null".
            resource = new SMResource(null, type, SMResource.Status.ACTIVE);
        }
        else {
            if (getMap() != null) {
                resource = getMap().getFirstByType(type);
            }
        }
        if (resource != null) {
            // Map entries carry no payload after saveResourceToFile, so the returned object is the
            // copy read back from the file cache.
            resource = getResourceFromFile(resource);
        }
        Ln.d("getResource(%s); resource:%s;", type, resource);
        return resource;
    }

    /**
     * Get a resource for a resource type. If it is not cached yet, a server
     * request is tried and a {@link DownloadInProgressException} is thrown.
     *
     * @param type
     * @return {@link SMResource}
     */
    public SMResource getResource(final String type, boolean forceRequest) {
        SMResource resource = getResource(type);
        if (resource == null) {
            // tryRequest runs on the caller's thread and may send nothing if offline or, unless
            // forced, recently requested. The exception is thrown either way.
            if (forceRequest) {
                this.forceRequest = true;
            }
            tryRequest();
            throw new DownloadInProgressException();
        }
        return resource;
    }


    public SMResource getResource(final String type, String id) {
        Date start = new Date();
        SMResource resource = null;
        if (getMap() != null) {
            resource = getMap().getByTypeAndId(type, id);
        }

        // step1 times the map lookup and step2 the file load. Both only feed the log line below.
        long step1 = TimeUtils.getElapsed(start);

        if (resource != null) {
            resource = getResourceFromFile(resource);
        }

        long step2 = TimeUtils.getElapsed(start) - step1;

        Ln.v("getResource(%s, %s); Checksum:%s; Time[step1:%s;step2:%s;total:%s;", type, id,
                resource == null ? null : resource.getChecksum(), step1, step2,
                TimeUtils.getElapsed(start));

        return resource;
    }

    /**
     * Get the list of resources for a resource type from the local cache.
     *
     * @param type
     * @return List
     */
    public List<SMResource> getResourceList(final String type) {
        ArrayList<SMResource> returningList = new ArrayList<SMResource>();
        ArrayList<SMResource> list = new ArrayList<SMResource>();
        if (getMap() != null) {
            list.addAll(getMap().getListByType(type));
        }
        for (SMResource smResource : list) {
            SMResource resource = getResourceFromFile(smResource);
            returningList.add(resource);
        }
        Ln.d("getResourceList(%s); typedList:%s;", type, SMCollectionUtils.sizeOrNull(list));
        return returningList;
    }

    /**
     * Force a request on the next resource check and run the checker now if it is started.
     */
    public void forceRequest() {
        forceRequest = true;
        synchronized (handlerLock) {
            if (handler != null) {
                // Dropping the pending run and posting a new one makes the check happen now
                // instead of up to a minute later. When the checker is stopped, the flag waits for
                // the next tryRequest.
                handler.removeCallbacks(myRunnable);
                handler.post(myRunnable);
            }
        }
    }

    //**************** Server Request *****************//
    private APIPostRequest createPostRequest() {
        APIPostRequest req = new APIPostRequest(String.format(API_ENDPOINT,
                getRequestResourceTypesString()));
        String requestResourceSetJson = getRequestResourceSetJson();
        // The MD5 of the request body is sent as oldResourceSetChecksum, and addCommonHeaders
        // leaves the parameter out when it is blank.
        String requestResourceSetChecksum = ChecksumUtils.md5Hex(requestResourceSetJson);
        addCommonHeaders(req, requestResourceSetChecksum);
        req.setRequestBody(requestResourceSetJson);
        return req;
    }

    private void addCommonHeaders(APIRequest req, String requestResourceSetChecksum) {
        req.addHeader("Content-Type", "application/json");
        if (StringUtils.isNotBlank(requestResourceSetChecksum)) {
            req.addParameter("oldResourceSetChecksum", requestResourceSetChecksum);
        }
    }

    private String getRequestResourceSetJson() {
        Set<SMResource> mapResources = getMap().getResourceSet();
        String json;
        // The body is null when there are no local resources.
        if (CollectionUtils.isEmpty(mapResources)) {
            json = null;
        }
        else {
            Set<SMResource> reqResources = new HashSet<SMResource>();
            for (SMResource smResource : mapResources) {
                // Only id, type and checksum are copied, so the request carries no payloads.
                SMResource reqResource = new SMResource(smResource.getId(), smResource
                        .getType());
                reqResource.setChecksum(smResource.getChecksum());
                reqResources.add(reqResource);
            }
            json = getDecoder().encodeRequestResources(reqResources);
        }
        return json;
    }

    /**
     * Make a request to the server for the data if needed.
     */
    private void tryRequest() {
        // The flag is read and cleared before the checks, so a forced request serves one attempt
        // only and is dropped if the device is offline.
        boolean forceRequest = this.forceRequest;
        this.forceRequest = false;

        // Requests when forced, when never requested, when the cache is absent or empty, or when
        // the last request is more than 60000 ms old.
        if (forceRequest
                || lastRequested == null
                || getClassCache() == null
                || CollectionUtils.isEmpty(getClassCache().getResourceSet())
                || TimeUtils.getElapsed(lastRequested) > UPDATE_THRESHOLD) {
            if (NetworkUtils.isOnline(SMAndroid.getApplication())) {
                try {
                    requestViaPost();
                } catch (Exception e) {
                    Ln.e(e, "Failed to request server resources");
                }
            }
        }
    }

    private void requestViaPost() {
        // This is set before sending, so a failed or pending request still holds back the next
        // unforced one for the threshold while the cache is non-empty.
        lastRequested = new Date();
        Delegate<String> requestDelegate = new Delegate<String>() {
            private static final long serialVersionUID = -6065856266007014279L;

            @Override
            public void success(String response) {
                // Decode and cache response
                try {
                    getContentFromResponseAndSaveItToCache(response);
                } catch (Exception e) {
                    Ln.e(e, "Failed to decode response from server. Response == null?:%s;",
                            StringUtils.isBlank(response));
                }
            }

            @Override
            public void failure(Exception e) {
                Ln.w(e, "Failed to request resources.");
                notifyUpdateFinished();
            }
        };

        APIPostRequest request = createPostRequest();
        Ln.i("requestViaPost(); Requesting via POST.\n%s\n%s", request, request.getUrlString());
        request.addDelegate(requestDelegate);
        // updateStarted is sent here, and updateFinished comes from mergeResources after a
        // response has decoded, or from failure() or a decode error.
        notifyUpdateStarted();
        requestService.start(request, null);

        // 提交当前过滤器列表
        SMConfigFactory.getFactory().submitCurrentFilters();
    }

    private String getRequestResourceTypesString() {
        StringBuffer reqTypes = new StringBuffer();
        for (SMResourceType type : SMResourceType.values()) {
            // A comma goes before every type but the first. With types A and B where only A is
            // region aware, the result is A, A's region name, then B.
            if (reqTypes.length() > 1) {
                reqTypes.append(",");
            }

            reqTypes.append(type.name());

            if (type.isRegionAware()) {
                reqTypes.append(",");
                reqTypes.append(type.nameWithRegion());
            }
            if (SMAndroidConstants.STAFF_MODE && type.supportsTest()) {
                reqTypes.append(",");
                reqTypes.append(type.nameWithTest());
                if (type.isRegionAware()) {
                    reqTypes.append(",");
                    reqTypes.append(type.nameWithTestWithRegion());
                }
            }
        }
        return reqTypes.toString();
    }

    //**************** Response Handling *****************//

    /**
     * Handle a response from the server for POST case
     *
     * @param response
     * @return {@link SMResources}
     */
    private SMResources getContentFromResponseAndSaveItToCache(String response) {
        try {
            Ln.v("response: " + response);

            // A null response makes StringReader throw. The error is logged here, no merge
            // follows, and the finish notification is sent.
            SMResources res = new SMResourceDecoder().decodeFromServer(new StringReader(response));
            mergeResources(res);
        } catch (Exception e) {
            // abbreviate with width 103 keeps 100 characters plus "..." for longer responses, so a
            // 500-character body logs its first 100.
            Ln.e(e,
                    "Failed to decode response from server. Response[first 100 chars]:%s",
                    response == null ? null : StringUtils.abbreviate(response, 103));
            notifyUpdateFinished();
        }
        // Returns the current map, which getMap never leaves null, even when decoding failed.
        return getMap();
    }

    private SMResources mergeResources(SMResources res) {
        Set<SMResource> serverResources;
        // A null decode result counts as no server resources, so nothing changes, but
        // updateFinished is still sent.
        if (res != null) {
            serverResources = res.getResourceSet();
        }
        else {
            serverResources = new HashSet<SMResource>();
        }

        Set<SMResource> mergedSet = new HashSet<SMResource>();
        // Works on a copy so the cached set is only replaced as a whole.
        mergedSet.addAll(getMap().getResourceSet());

        boolean hasUpdates = false;
        // 遍历新的资源并检查是否需要更新资源
        for (SMResource serverResource : serverResources) {
            // updateResource returns true for every server resource, so any non-empty response
            // counts as an update.
            boolean resourceUpdated = updateResource(mergedSet, serverResource);
            if (resourceUpdated) {
                hasUpdates = true;
            }
        }
        SMResources merged = new SMResources(mergedSet);
        if (hasUpdates) {
            // The cache is replaced before listeners are notified so they read the merged data.
            // The map file is written afterwards.
            setClassCache(merged);
            Ln.i("%s#mergeResources(); classCache updated", this.getClass().getSimpleName());
            // 通知监听器
            notifyListeners();
            // 保存资源
            FileCache.saveObjectToFileCache(MAP_FILENAME, merged);
        }
        notifyUpdateFinished();
        return merged;
    }

    private void notifyListeners() {
        // HashMap order leaves the listener call order undefined. A listener that registers or
        // removes listeners inside its callback ends the loop with
        // ConcurrentModificationException.
        Iterator<SMResourceUpdatedListener> iterator = listenersMap.values().iterator();
        while (iterator.hasNext()) {
            SMResourceUpdatedListener listener = iterator.next();
            listener.onResourcesUpdated();
        }
    }

    private void notifyUpdateStarted() {
        Iterator<SMResourceUpdateStateListener> iterator = updateListenersMap.values().iterator();
        while (iterator.hasNext()) {
            SMResourceUpdateStateListener listener = iterator.next();
            if (listener != null) {
                listener.updateStarted();
            }
        }
    }

    private void notifyUpdateFinished() {
        Iterator<SMResourceUpdateStateListener> iterator = updateListenersMap.values().iterator();
        while (iterator.hasNext()) {
            SMResourceUpdateStateListener listener = iterator.next();
            if (listener != null) {
                listener.updateFinished();
            }
        }
    }

    /**
     * Applies one server resource to localSet and its file. A resource with no local match is
     * added and saved whatever its status. This method always returns true.
     */
    private boolean updateResource(Set<SMResource> localSet, SMResource resource) {
        Iterator<SMResource> iterator = localSet.iterator();
        while (iterator.hasNext()) {
            SMResource smResource = iterator.next();
            // Matches on type, then id. StringUtils.equals treats two null ids as equal.
            if (smResource.getType().equals(resource.getType())) {
                if (StringUtils.equals(smResource.getId(), resource.getId())) {
                    // 若有更新，只处理ACTIVE和DELETED状态，其他状态忽略，使用本地资源
                    // 1. 若有更新，从资源集中删除
                    // 2. ACTIVE: 若为激活状态，更新资源，并保存资源到文件
                    // 3. DELETED: 若已删除的资源，从集合中删除后，删除资源文件
                    if (SMResource.Status.ACTIVE.equals(resource.getStatus())) {
                        // An ACTIVE resource with a blank payload keeps the local entry and its
                        // file, and so do statuses other than ACTIVE and DELETED. The method still
                        // reports an update.
                        if (StringUtils.isNotBlank(resource.getPayload())) {
                            // The old entry is removed first because HashSet.add keeps an existing
                            // equal element. The loop returns right after, so the iterator is not
                            // used once the set has changed.
                            iterator.remove();
                            localSet.add(resource);
                            saveResourceToFile(resource);
                        }
                    }
                    else if (SMResource.Status.DELETED.equals(resource.getStatus())) {
                        iterator.remove();
                        deleteResourceFile(resource);
                    }
                    return true;
                }
            }
        }

        // 新的资源，添加本地资源
        localSet.add(resource);
        // 保存资源到文件中
        saveResourceToFile(resource);
        return true;
    }

    /**
     * Delete resource file from cache
     *
     * @param resource {@link SMResource}
     */
    private void deleteResourceFile(SMResource resource) {
        String fileName = getFilename(resource);
        // 删除缓存的资源
        FileCache.deleteFile(fileName);
    }

    /**
     * Save resource to file cache
     *
     * @param resource {@link SMResource}
     */
    private void saveResourceToFile(SMResource resource) {
        // The payload is cleared after the write, and this same object is the one kept in the
        // merged set, so in-memory entries hold no content and reads must go through
        // getResourceFromFile.
        String fileName = getFilename(resource);
        // 保存资源
        FileCache.saveObjectToFileCache(fileName, resource);
        // 删除掉更新的资源以免内存溢出
        resource.setPayload(null);
    }

    /**
     * Load resource from file cache
     *
     * @param resource {@link SMResource}
     */
    private SMResource getResourceFromFile(SMResource resource) {
        String fileName = getFilename(resource);
        return FileCache.loadObjectFromFileCache(fileName, SMResource.class);
    }

    /**
     * There is a naming convention used to save an individual {@link SMResource}
     * {TYPE}_{ID}
     *
     * @param resource {@link SMResource}
     * @return String
     */
    private String getFilename(SMResource resource) {
        // Type "A" with id "7" gives "A_7", and a null id gives "A_null". Saving, loading and
        // deleting must all use this name.
        String fileName = String.format("%s_%s", resource.getType(), resource.getId());
        return fileName;
    }

    /**
     * Get a new instance of the decoder.
     *
     * @return {@link SMResourceDecoder}
     */
    protected SMResourceDecoder getDecoder() {
        // This is only used to encode requests. Responses are decoded with a new SMResourceDecoder
        // directly.
        return new SMResourceDecoder();
    }


    /**
     * Get the cached map data.
     */
    public SMResources getMap() {
        // Falls back to the saved map file, then to an empty set, and stores the result in the
        // class cache, so this never returns null.
        SMResources map = super.getClassCache();
        if (map == null) {
            map = FileCache.loadObjectFromFileCache(MAP_FILENAME, SMResources.class);
        }
        if (map == null) {
            map = new SMResources();
        }
        setClassCache(map);
        return map;
    }

    @Override
    protected void setClassCache(SMResources object) {
        super.setClassCache(object);
    }
}
