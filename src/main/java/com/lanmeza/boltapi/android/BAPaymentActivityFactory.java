/*
 * Prepares and launches a payment activity in two asynchronous steps: it loads channel assets (the
 * cached copy on disk first, then the server, given the cached version), then requests
 * authentication settings for the connection string's channel. The two results are wrapped in a
 * BmlContext and a config factory and stored as the shared giving context, which notifies each
 * registered listener. They are then passed, with request and page settings, as intent extras to
 * the activity class the caller names. Each step hands its result to the UI thread with
 * runOnUiThread, and an error or null result ends the chain by reporting to the caller's callback.
 */
package com.lanmeza.boltapi.android;

import android.app.Activity;
import android.content.Intent;

import com.lanmeza.boltapi.api.BAApiConnectionString;
import com.lanmeza.boltapi.api.BAAssetManager;
import com.lanmeza.boltapi.api.BABaseRequest;
import com.lanmeza.boltapi.api.BABaseResponse;
import com.lanmeza.boltapi.api.BARequestFactory;
import com.lanmeza.boltapi.api.request.BAGetAuthenticateResponse;
import com.lanmeza.boltapi.api.request.BAGetChannelAssetsResponse;
import com.lanmeza.boltbml.config.BBConfigFactory;
import com.lanmeza.boltbml.config.BBFileConfigFactory;
import com.lanmeza.boltbml.dom.BBCallback;
import com.lanmeza.boltbml.dom.bml.BBBmlData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BAPaymentActivityFactory {

    /**
     * Listeners told of each new giving context; duplicates are allowed, and removeListener drops
     * only the first match.
     */
    private List<Listener> listeners = new ArrayList<>();
    /**
     * Most recent context built by startPaymentActivity or set directly; null until the first set.
     */
    private PaymentContext<BmlContext> givingContext;

    /**
     * The callback gets (null, null) once the activity has started, or the step's exception with a
     * null value if either step fails; callback may be null.
     */
    public void startPaymentActivity(Activity currentActivity,
                                     final Class<? extends BABoltBmlActivity> paymentActivityClass,
                                     final BAApiConnectionString connectionString,
                                     final String language,
                                     final String appUrlCallbackScheme,
                                     final HashMap<String, Object> paymentVariables,
                                     final boolean staffMode,
                                     final BBCallback<Void> callback) {

        // Captures this so the nested anonymous classes can call back into the factory.
        final BAPaymentActivityFactory factory = this;

        getAssetsForConnectionStringWithLanguage(currentActivity, connectionString, language, new BBCallback<BBFileConfigFactory>() {
            @Override
            public void call(final Exception e, final BBFileConfigFactory resAssetsFac) {

                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A null asset factory with no exception also aborts, so the caller can
                        // receive a null error and a null value.
                        if (e != null || resAssetsFac == null) {
                            if (callback != null) {
                                callback.call(e, null);
                            }
                            return;
                        }

                        factory.getAuthorisationSettingsForConnectionStringWithLanguage(currentActivity, connectionString, language, new BBCallback<BABaseResponse>() {
                            @Override
                            public void call(final Exception e, final BABaseResponse resAuthSettings) {

                                currentActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (e != null || resAuthSettings == null) {
                                            if (callback != null) {
                                                callback.call(e, null);
                                            }
                                            return;
                                        }

                                        BAPaymentActivityFactory.BmlContext bmlContext = new BAPaymentActivityFactory.BmlContext();

                                        // Staff mode travels as the string TRUE or as null, not as
                                        // a boolean.
                                        bmlContext.setStaffMode(staffMode ? "TRUE" : null);
                                        // The cast requires the GetAuthenticateRequest call to
                                        // return a BAGetAuthenticateResponse; any other response
                                        // type throws ClassCastException here.
                                        bmlContext.setGetAuthenticateResponse((com.lanmeza.boltapi.api.request.BAGetAuthenticateResponse) resAuthSettings);
                                        // Setting the context before startActivity means listeners
                                        // are notified, and getGivingContext returns the new
                                        // context, before the payment activity launches.
                                        factory.setGivingContext(new BAPaymentActivityFactory.PaymentContext<BAPaymentActivityFactory.BmlContext>(bmlContext, resAssetsFac));

                                        // Launch the payment activity
                                        Intent i = new Intent(currentActivity, paymentActivityClass);
                                        i.putExtra(BABoltBmlActivity.INTENT_EXTRA_BA_API_CONNECTION_STRING, connectionString);
                                        i.putExtra(BABoltBmlActivity.INTENT_EXTRA_PAGE_ID, "start");
                                        i.putExtra(BABoltBmlActivity.INTENT_EXTRA_PAGE_RESOURCE_ID, "default");
                                        i.putExtra(BABoltBmlActivity.INTENT_EXTRA_BB_BML_DATA, bmlContext);
                                        i.putExtra(BABoltBmlActivity.INTENT_EXTRA_BB_CONF_FACTORY, resAssetsFac);
                                        // The request factory targets an https address built from
                                        // the Bolt host and uses the API key plus a trailing colon
                                        // as authorisation, so key abc becomes abc:.
                                        i.putExtra(BABoltBmlActivity.INTENT_EXTRA_BB_API_REQ_FACTORY, new BARequestFactory().withContext(currentActivity)
                                                .withRequestHostname(String.format("https://%s", connectionString.getBoltHost()))
                                                .withRequestAuthorisation(String.format("%s:", connectionString.getBoltApiKey())).withDefaultExecutorService());
                                        i.putExtra(BABoltBmlActivity.INTENT_EXTRA_ENV_VARIABLES, paymentVariables);
                                        i.putExtra(BABoltBmlActivity.INTENT_EXTRA_APP_URL_SCHEME, appUrlCallbackScheme);
                                        i.putExtra(BABoltBmlActivity.INTENT_EXTRA_NEW_PAGE_CLASS, paymentActivityClass);

                                        currentActivity.startActivity(i);

                                        if (callback != null) {
                                            callback.call(null, null);
                                        }

                                    }
                                });

                            }
                        });

                    }
                });

            }
        });
    }

    public void addListener(Listener l) {
        listeners.add(l);
    }

    public void removeListener(Listener l) {
        listeners.remove(l);
    }

    public PaymentContext<BmlContext> getGivingContext() {
        return givingContext;
    }

    public void setGivingContext(PaymentContext<BmlContext> givingContext) {
        this.givingContext = givingContext;
        // Iterates over a copy, so a listener can add or remove listeners during onUpdate without
        // a ConcurrentModificationException.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onUpdate(givingContext);
        }
    }

    /**
     * A null or non-Bolt connection string is reported at once on the caller's thread; otherwise
     * the result arrives later through the callback.
     */
    public void getAssetsForConnectionStringWithLanguage(final Activity ctx, final BAApiConnectionString cs, final String language, final BBCallback<BBFileConfigFactory> callback) {
        if (cs == null || !cs.isBoltConnectionString()) {
            callback.call(new IllegalArgumentException("Not a valid bolt connection string"), null);
            return;
        }

        final BAAssetManager assetManager = new BAAssetManager();

        final BARequestFactory reqFactory = new BARequestFactory()
                .withContext(ctx)
                .withRequestHostname(String.format("https://%s", cs.getBoltHost()))
                .withRequestAuthorisation(String.format("%s:", cs.getBoltApiKey()))
                .withDefaultExecutorService();

        // The disk load's exception is ignored and only its object version is kept; with no cached
        // assets the version is null and is still passed to the server load.
        assetManager.loadChannelAssetsFromDisk(ctx, cs, language, new BBCallback<BAGetChannelAssetsResponse>() {
            @Override
            public void call(Exception e, BAGetChannelAssetsResponse p) {

                final String version = p == null ? null : p.getObjectVersion();

                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        assetManager.loadChannelAssetsFromServer(reqFactory, cs, version, language, new BBCallback<BAGetChannelAssetsResponse>() {
                            @Override
                            public void call(Exception e, BAGetChannelAssetsResponse p) {

                                // Only an exception aborts; the server response is not read, and
                                // the factory is built from the assets directory for this
                                // connection string and language.
                                if (e != null) {
                                    callback.call(e, null);
                                    return;
                                }

                               File dir = assetManager.createChannelAssetsDirectory(ctx, cs, language);
                               BBFileConfigFactory configFactory = new BBFileConfigFactory(dir);
                                callback.call(null, configFactory);

                            }
                        });

                    }
                });

            }
        });
    }


    /**
     * Sends a GetAuthenticateRequest with the connection string's channel key; the response goes
     * straight to the callback, with no thread switch here.
     */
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

        Map<String, Object> params = new HashMap<>();
        params.put("channelKey", channelKey);
        BABaseRequest req = reqFactory.createRequest("GetAuthenticateRequest", params);
        req.executeApiCall(reqFactory, callback);
    }

    /**
     * Pairs page data with the config factory; both are final, so a new context replaces the whole
     * pair.
     */
    public static class PaymentContext<PT extends BBBmlData> {
        private final PT bmlContext;
        private final BBConfigFactory configFactory;

        public PaymentContext(PT bmlContext, BBConfigFactory configFactory) {
            this.bmlContext = bmlContext;
            this.configFactory = configFactory;
        }

        public PT getBmlContext() {
            return bmlContext;
        }

        public BBConfigFactory getConfigFactory() {
            return configFactory;
        }
    }

    /**
     * Called from setGivingContext each time the context is replaced, including when it is set to
     * null.
     */
    public interface Listener {
        void onUpdate(PaymentContext<BmlContext> paymentContext);
    }

    /**
     * Page data sent to the payment activity as an intent extra, holding the staff mode string and
     * the authentication response.
     */
    public static class BmlContext implements BBBmlData {
        private static final long serialVersionUID = -2278789138694910510L;

        private String staffMode;
        private BAGetAuthenticateResponse getAuthenticateResponse;

        public String getStaffMode() {
            return staffMode;
        }

        public void setStaffMode(String staffMode) {
            this.staffMode = staffMode;
        }

        public BAGetAuthenticateResponse getGetAuthenticateResponse() {
            return getAuthenticateResponse;
        }

        public void setGetAuthenticateResponse(BAGetAuthenticateResponse getAuthenticateResponse) {
            this.getAuthenticateResponse = getAuthenticateResponse;
        }
    }

}
