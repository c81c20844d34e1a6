/*
 * Holds a process-wide giving context and tells registered listeners whenever it is replaced. It
 * also wraps two Bolt API calls that first require a Bolt connection string; an invalid one is
 * reported through the callback rather than thrown. The asset call first reads cached channel
 * assets from disk to learn their object version. It then asks the server on the UI thread with
 * that version, and on success returns a BBFileConfigFactory over the channel assets directory.
 * The authorisation call sends a GetAuthenticateRequest carrying the channel key.
 */
package com.renrador.smandroid.data.factory;

import android.app.Activity;

import com.lanmeza.boltapi.api.BAApiConnectionString;
import com.lanmeza.boltapi.api.BAAssetManager;
import com.lanmeza.boltapi.api.BABaseRequest;
import com.lanmeza.boltapi.api.BABaseResponse;
import com.lanmeza.boltapi.api.BARequestFactory;
import com.lanmeza.boltapi.api.request.BAGetChannelAssetsResponse;
import com.lanmeza.boltbml.config.BBConfigFactory;
import com.lanmeza.boltbml.config.BBFileConfigFactory;
import com.lanmeza.boltbml.dom.BBCallback;
import com.renrador.smandroid.ui.activity.BoltBmlActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMGivingFactory {

    /**
     * A plain list, so a listener added twice is notified twice and removeListener drops one
     * occurrence per call.
     */
    private List<Listener> listeners = new ArrayList<Listener>();
    private SMGivingContext givingContext;

    public static SMGivingFactory getInstance() {
        return Singleton.INSTANCE.getSingleton();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public SMGivingContext getGivingContext() {
        return givingContext;
    }

    /**
     * Any value, null included, is stored and passed to every listener registered at the time of
     * the call.
     */
    public void setGivingContext(SMGivingContext givingContext) {
        this.givingContext = givingContext;

        // Iterating over a copy lets a listener add or remove listeners inside onUpdate without
        // disturbing this loop; such changes take effect from the next update.
        for (Listener listener : new ArrayList<Listener>(listeners)) {
            listener.onUpdate(givingContext);
        }
    }

    public void getAssetsForConnectionStringWithLanguage(final Activity ctx, final BAApiConnectionString cs, final String language, final BBCallback<BBFileConfigFactory> callback) {
        if (cs == null || !cs.isBoltConnectionString()) {
            // Returns right after calling back with the exception and a null result, so no request
            // or disk access happens.
            callback.call(new IllegalArgumentException("Not a valid bolt connection string"), null);
            return;
        }

        final BAAssetManager assetManager = new BAAssetManager();

        // The host is prefixed with https and the authorisation is the API key followed by a
        // colon; the same construction appears in the authorisation call.
        final BARequestFactory reqFactory = new BARequestFactory()
                .withContext(ctx)
                .withRequestHostname(String.format("https://%s", cs.getBoltHost()))
                .withRequestAuthorisation(String.format("%s:", cs.getBoltApiKey()))
                .withDefaultExecutorService();

        assetManager.loadChannelAssetsFromDisk(ctx, cs, language, new BBCallback<BAGetChannelAssetsResponse>() {
            @Override
            public void call(Exception e, BAGetChannelAssetsResponse response) {
                // Any disk error is ignored here; with no cached response the version is null and
                // is still passed on to the server request.
                final String version = response == null ? null : response.getObjectVersion();

                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The server request is started from the UI thread of the given activity,
                        // after the disk lookup completes.
                        assetManager.loadChannelAssetsFromServer(reqFactory, cs, version, language, new BBCallback<BAGetChannelAssetsResponse>() {
                            @Override
                            public void call(Exception e, BAGetChannelAssetsResponse response) {
                                if (e != null) {
                                    // Server errors go straight to the callback with a null
                                    // factory; on success the server response object itself is not
                                    // passed on.
                                    callback.call(e, null);
                                } else {
                                    // The config factory is built over the channel assets
                                    // directory for this connection string and language rather
                                    // than from the response.
                                    File assetDependency =  assetManager.createChannelAssetsDirectory(ctx, cs, language);
                                    BBFileConfigFactory configFactory = new BBFileConfigFactory(assetDependency);
                                    callback.call(null, configFactory);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    public void getAuthorisationSettingsForConnectionStringWithLanguage(final Activity ctx, final BAApiConnectionString cs, final String language, final BBCallback<BABaseResponse> callback) {
        if (cs == null || !cs.isBoltConnectionString()) {
            callback.call(new IllegalArgumentException("Not a valid bolt connection string"), null);
            return;
        }

        final String channelKey = cs.getBoltChannel();

        final BARequestFactory reqFactory = new BARequestFactory()
                .withContext(ctx)
                .withRequestHostname(String.format("https://%s", cs.getBoltHost()))
                .withRequestAuthorisation(String.format("%s:", cs.getBoltApiKey()))
                .withDefaultExecutorService();

        Map<String, Object> params = new HashMap<String, Object>();
        // The only request parameter is the channel key taken from the connection string; the
        // response or error goes straight to the caller's callback.
        params.put("channelKey", channelKey);

        BABaseRequest req = reqFactory.createRequest("GetAuthenticateRequest", params);

        req.executeApiCall(reqFactory,  callback);
    }

    /**
     * Private so the only instance is the one held by the Singleton enum.
     */
    private SMGivingFactory() {
    }

    public static interface Listener {
        void onUpdate(SMGivingContext context);
    }

    /**
     * Immutable pairing of a BML context and a config factory; both fields are final and set once
     * in the constructor.
     */
    public static class SMGivingContext {

        private final BoltBmlActivity.SMBmlContext bmlContext;
        private final BBConfigFactory configFactory;

        public SMGivingContext(BoltBmlActivity.SMBmlContext bmlContext, BBConfigFactory configFactory) {
            this.bmlContext = bmlContext;
            this.configFactory = configFactory;
        }

        public BoltBmlActivity.SMBmlContext getBmlContext() {
            return bmlContext;
        }


        public BBConfigFactory getConfigFactory() {
            return configFactory;
        }
    }

    /**
     * The enum constant builds one SMGivingFactory when the enum is initialised, and getInstance
     * always returns that instance.
     */
    enum Singleton {
        INSTANCE;
        private final  SMGivingFactory singleton = new SMGivingFactory();

        public SMGivingFactory getSingleton() {
            return singleton ;
        }
    }
}
