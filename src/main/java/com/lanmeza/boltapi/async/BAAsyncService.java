/*
 * Runs tasks off the caller's thread through one shared cached thread pool. getInstance hands out
 * the instance held by the Singleton enum, which the JVM creates once when the enum is first
 * initialised. runAsync passes each Runnable to that pool and returns at once.
 */
package com.lanmeza.boltapi.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BAAsyncService
{
    private ExecutorService executorService;

    public static BAAsyncService getInstance()
    {
        return BAAsyncService.Singleton.INSTANCE.getSingleton();
    }

    private BAAsyncService()
    {
      executorService = Executors.newCachedThreadPool();
    }

    public void runAsync(Runnable r)
    {
        executorService.execute(r);
    }

    enum Singleton
    {
        INSTANCE;

        private final BAAsyncService singleton;

        Singleton()
        {
            this.singleton = new BAAsyncService();
        }

        public BAAsyncService getSingleton()
        {
            return this.singleton;
        }
    }
}
