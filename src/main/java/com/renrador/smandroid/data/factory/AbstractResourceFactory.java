/*
 * Decodes JSON payloads fetched from SMResourceFactory into objects of type T with the shared
 * Gson, and keeps each result with its checksum in a ConcurrentHashMap. Subclasses supply only the
 * resource type; the payload class is read from their generic superclass. A lookup tries the plain
 * table, then the regional table, then the test tables in staff mode. It reuses a cached object
 * unless a different checksum is supplied. getAll gathers every table's list and sends each entry
 * through the same checksum-aware path, and the async variants run the synchronous ones on a
 * thread pool and report to a delegate.
 */
package com.renrador.smandroid.data.factory;

import android.app.Activity;

import com.renrador.smandroid.SMAndroidConstants;
import com.renrador.smandroid.data.decoder.SMServerDecoder;
import com.renrador.smandroid.data.delegate.Delegate;
import com.renrador.smandroid.data.delegate.UIPosterDelegate;
import com.renrador.smandroid.data.dom.conf.SMDecodedResource;
import com.renrador.smandroid.data.dom.conf.SMResource;
import com.renrador.smandroid.data.dom.conf.SMResourceType;
import com.renrador.smandroid.utils.TimeUtils;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.collections4.CollectionUtils;

import roboguice.util.Ln;

/**
 * An abstract implementation of a factory that keeps a cache of
 * decoded resources, keyed by resource id.
 */
public abstract class AbstractResourceFactory<T> extends AbstractClassCache<ConcurrentHashMap<String, SMDecodedResource<T>>> {
    protected Class<T> classOfT;
    /**
     * The async methods submit to this pool. This field hides the executorService declared in
     * AbstractClassCache, so the inherited pool is not used here.
     */
    protected final ExecutorService executorService = Executors .newCachedThreadPool();

    protected AbstractResourceFactory(){
        super();
        // The map must exist before any lookup; it is set through the synchronized setter.
        setClassCache(new ConcurrentHashMap<String, SMDecodedResource<T>>());
        // Reads T from the direct superclass declaration: for example, class FooFactory extends
        // AbstractResourceFactory<Foo> yields Foo.class. A subclass whose superclass is not
        // parameterized, or whose type argument is not a concrete class, throws ClassCastException
        // here.
        classOfT = (Class<T>) ((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    protected abstract SMResourceType getResourceType();

    protected T decodeResourcePayload(String jsonString) {
        // Gson returns null for a null or empty payload and throws JsonSyntaxException for
        // malformed JSON.
        return SMServerDecoder.getGson().fromJson(jsonString, classOfT);
    }

    /**
     * Reads only the in-memory map and never decodes, so it returns null for anything not yet
     * loaded.
     */
    public T getCachedResource(String resourceId) {
        SMDecodedResource<T> resourceCache = getClassCache().get(resourceId);
        return (resourceCache == null) ? null : resourceCache.resource;
    }

    /**
     * Retrieve the resource in decoded form.
     *
     * @param resourceId to retrieve
     * @return the resource if it exists, null otherwise.
     */
    public T getResource(String resourceId){
        return getResourceWithChecksum(resourceId, null);
    }

    private T getResourceWithChecksum(String resourceId, String newChecksum){
        T result = null;
        SMDecodedResource<T> resourceCache = getClassCache().get(resourceId);
        T currentObject = (getClassCache() == null) ? null : (resourceCache == null ? null : resourceCache.resource);
        String oldChecksum = resourceCache == null ? null : resourceCache.checksum;
        // It is a cache hit when an object is stored and either no checksum was given (as in
        // getResource) or the given checksum equals the stored one. Example: the stored checksum
        // is "abc" and getAll passes "abd", so the payload is decoded again and the map entry
        // replaced.
        if (currentObject != null && (newChecksum == null || newChecksum.equals(oldChecksum))) {
            Ln.v("%s#getResourceWithChecksum[%s, %s, %s]; CACHED", getClass().getSimpleName(), getResourceType(),
                    resourceId, newChecksum);
            result = currentObject;
        } else {
            Ln.v("%s#getResourceWithChecksum[%s, %s, %s]; DECODE", getClass().getSimpleName(), getResourceType(),
                    resourceId, newChecksum);

            // Tables are tried in the order plain, regional, test, regional test, and the first
            // non-null resource wins. The test tables are consulted only in STAFF_MODE and only
            // for types that support them.
            SMResource resource = SMResourceFactory.getFactory().getResource(getResourceType().name(), resourceId);

            //we want to check the regional tables
            if(resource==null){
                if(getResourceType().isRegionAware()){
                    resource = SMResourceFactory.getFactory().getResource(getResourceType().nameWithRegion(), resourceId);
                }
            }

            if (resource == null && SMAndroidConstants.STAFF_MODE && getResourceType().supportsTest()) {
                resource = SMResourceFactory.getFactory().getResource(getResourceType().nameWithTest(), resourceId);
                if(resource==null){
                    if(getResourceType().isRegionAware()) {
                        resource = SMResourceFactory.getFactory().getResource(getResourceType().nameWithTestWithRegion(), resourceId);
                    }
                }
            }

            // If no table holds the id, result stays null and nothing is cached.
            if (resource != null) {
                result = decodeResourceAndSave(resource);
            }
        }
        return result;
    }

    /**
     * Stores the result under the resource's own id with its checksum. A null decode is not
     * stored, so the next call decodes again. It logs the decode time alone and the total time for
     * the step.
     */
    private T decodeResourceAndSave( SMResource resource) {
        Date start = new Date();
        T result = decodeResourcePayload(resource.getPayload());
        long decodeMillis = TimeUtils.getElapsed(start);
        if (result != null) {
            getClassCache().put(resource.getId(),
                    new SMDecodedResource<T>(result, resource.getChecksum()));
        }
        Ln.v("decodeResourceAndSave(); type:%s; decode decodeTime:%s; total:%s;",
                resource.getType(), decodeMillis, TimeUtils.getElapsed(start));
        return result;
    }

    /**
     * Retrieve the resource in decoded form on a background thread.
     *
     * @param resourceId the resource to retrieve.
     * @param delegate receives the resource, or null if it does not exist.
     * @param activity the UI context from which the Delegate will return results.
     */
    public void getResourceAsync(String resourceId, Delegate<T> delegate, Activity activity) {
        final String tResourceId = resourceId;
        final UIPosterDelegate<T> uiDelegate = new UIPosterDelegate<>(activity, delegate);
        // Any Exception from lookup or decoding, including Gson's, goes to failure. Errors such as
        // OutOfMemoryError are not caught here.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    T result = getResource(tResourceId);
                    uiDelegate.success(result);
                } catch (Exception e) {
                    uiDelegate.failure(e);
                }
            }
        });
    }

    public void getAllAsync(Delegate<List<T>> delegate, Activity activity){
        final UIPosterDelegate<List<T>> uiDelegate = new UIPosterDelegate<>(activity, delegate);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<T> allResources = getAll();
                    uiDelegate.success(allResources);
                } catch (Exception e) {
                    uiDelegate.failure(e);
                }
            }
        });
    }

    /**
     * Appends the other tables' lists onto the list returned for the plain table, so that list
     * must be non-null and mutable. Null entries are skipped, and resources that fail to resolve
     * or decode to null are left out, so the result can be shorter than the combined list.
     */
    public  List<T> getAll(){
        List<T> result = new ArrayList<T>();

        List<SMResource> rList = SMResourceFactory.getFactory().getResourceList(getResourceType().name());
        if (getResourceType().isRegionAware()) {
            rList.addAll(SMResourceFactory.getFactory().getResourceList(getResourceType().nameWithRegion()));
        }
        if (SMAndroidConstants.STAFF_MODE && getResourceType().supportsTest()) {
            rList.addAll(SMResourceFactory.getFactory().getResourceList(getResourceType().nameWithTest()));
            if (getResourceType().isRegionAware()) {
                rList.addAll(SMResourceFactory.getFactory().getResourceList(getResourceType().nameWithTestWithRegion()));
            }
        }
        if (!CollectionUtils.isEmpty(rList)) {
            for (SMResource resource : rList) {
                if (resource != null) {
                    CollectionUtils.addIgnoreNull(result, getResourceWithChecksum(resource.getId(), resource.getChecksum()));
                }
            }
        }

        return result;
    }
}
