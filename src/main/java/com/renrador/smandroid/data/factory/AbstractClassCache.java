/*
 * Base for classes that keep one cached value of type T and a cached thread pool; writes to the
 * cache lock on the instance, but reads do not.
 */
package com.renrador.smandroid.data.factory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbstractClassCache<T> {
    protected final ExecutorService executorService = Executors.newCachedThreadPool();
    protected T classCache;

    protected T getClassCache(){
        return classCache;
    }

    protected  void setClassCache(T cache){
        synchronized(this){
            this.classCache = cache;
        }
    }
}
