package com.renrador.smandroid;

import android.content.res.Resources;

/**
 * {@link SMAndroidConstants} provides convenient access to configuration properties
 * values for static fields using the values defined in the application resources
 */

@SuppressWarnings("unused")
public class SMAndroidConstants {

    /** The Resources object for the SMAndroid applications */
    private final static Resources res = SMAndroid.getApplication().getResources();

    /**
     * Every field below is read from resources once, when this class is first initialized, and
     * stays fixed for the life of the process. First use must come after the SMAndroid instance
     * exists, or the resource lookup fails inside static initialization.
     */
    public static final String APP_URL_SCHEME = res.getString(R.string.conf_app_url_scheme);


    /** Base URL for all API REST service calls */
    public final static String REQUEST_API_URL = res.getString(R.string.conf_api_request_url);

    /** Base URL for all API REST service POST calls */
    public final static String REQUEST_POST_API_URL = res.getString(R.string.conf_api_post_request_url);

    /** API URL for push messaging post service call */
    public final static String REQUEST_POST_API_PUSH_MSG_URL = res.getString(R.string.conf_api_push_msg_url);

    /** Default timeout for all web requests in milliseconds */
    public final static int REQUEST_TIMEOUT_MILLIS = res.getInteger(R.integer.conf_request_timeout_millis);

    /** Default number of articles to retrieve per call */
    public final static int DEFAULT_REQUEST_ARTICLES_COUNT = res.getInteger(R.integer.conf_default_request_articles_count);

    /** Default number of additional articles to retrieve per call when more articles are requested */
    public final static Integer DEFAULT_MORE_ARTICLES_COUNT = res.getInteger(R.integer.conf_default_request_more_articles_count);

    /** Number of minutes before updating the streams/channels cache */
    public final static int STREAMSELECT_STREAMS_CACHE_UPDATE_THRESHOLD_MINUTES = res.getInteger(R.integer.conf_streamselect_streams_cache_update_threshold_minutes);

    /** The TV channel URL */
    public final static String CHANNEL_URL = res.getString(R.string.conf_tv_channel_url);

    /** The TV channel title */
    public final static String CHANNEL_TITLE = res.getString(R.string.conf_tv_channel_title);

    /** The TV channel url for getting the newsletter articles list */
    public final static String CHANNEL_NEWSLETTER_URL = res.getString(R.string.conf_tv_channel_newsletter_url);

    /** The default broadsheet buffer size */
    public final static int BROADSHEET_BUFFER_SIZE = res.getInteger(R.integer.conf_broadsheet_buffer_size);

    /** Flag indicating if user behavior audit/reporting is enabled */
    public static final boolean AUDIT_ENABLED = res.getBoolean(R.bool.conf_audit_enabled);

    /** The interval between pushing audit messages */
    public static final int AUDIT_INTERVAL_MILLIS = res.getInteger(R.integer.conf_audit_interval_millis);

    /** Flag indicating if the custom animation files are used */
    public final static boolean USE_CUSTOM_ANIMATIONS = res.getBoolean(R.bool.conf_use_custom_animations);

    /** Flag indicating if the Crittercism error reporting is enabled for this application */
    public final static boolean CRITTERCISM_ENABLED = res.getBoolean(R.bool.conf_crittercism_enabled);

    /** The API key for the Crittercism error reporting service */
    public final static String CRITTERCISM_KEY = res.getString(R.string.conf_crittercism_key);

    /** Google Maps key used for requesting static map images */
    public final static String GOOGLEMAPS_STATIC_API_KEY = res.getString(R.string.conf_googlemaps_static_api_key);

    /** API key for YouTube */
    public final static String YOUTUBE_API_KEY = res.getString(R.string.conf_youtube_api_key);

    /** Project number used by Google Cloud Messaging for push notifications */
    public final static String GCM_PROJECT_NUMBER = res.getString(R.string.conf_google_cloud_messaging_project_number);

    /** The optional String regular expression used to highlight article tweets */
    public final static String ARTICLE_TWEET_HIGHLIGHT_REGEXP = res.getString(R.string.conf_article_tweet_highlight_regexp);

    /** Maximum life of temporary files in milliseconds */
    public final static long TMP_FILES_MAX_LIFE_MILLIS = res.getInteger(R.integer.conf_tmp_files_max_life_days) * 24 * 60 * 60 * 1000L;

    /** Url for a .json file containing images that the system should cache */
    public final static String BUNDLED_IMAGES_TO_CACHE_URL = res.getString(R.string.conf_bundled_images_to_cache_url);

    /** Number of minutes before updating live content */
    public final static long LIVE_CONTENT_UPDATE_THRESHOLD_MINUTES = res.getInteger(R.integer.conf_live_content_update_threshold_minutes);

    /** Flag indicating if the application will be run in debug mode */
    public final static boolean DEBUG_MODE = res.getBoolean(R.bool.conf_debug_mode);

    /** Flag indicating if the application is running in staff mode */
    public final static boolean STAFF_MODE = res.getBoolean(R.bool.conf_staff_mode);

    /** Array of channel types that this version of the app should display */
    public final static String[] SUPPORTED_CHANNEL_TYPE_ARRAY = res.getStringArray(R.array.conf_supported_channel_type_array);

    public final static String TAG_PREFIX_STREAM_ID = res.getString(R.string.conf_tag_prefix_stream_id);

    public final static String DEFAULT_HOME_STREAMS = res.getString(R.string.conf_default_home_streams);


    /**
     * Event images use a 16:10 ratio; at 320 px wide that is 200 px high.
     */
    public final static int EVENT_IMAGE_ASPECT_WIDTH = 16;
    public final static int EVENT_IMAGE_ASPECT_HEIGHT = 10;

    /**
     * Other images use 16:9; at 320 px wide that is 180 px high.
     */
    public final static int IMAGE_ASPECT_WIDTH = 16;
    public final static int IMAGE_ASPECT_HEIGHT = 9;

    /** Social sharing accounts configuration */
    public static class Sharing {

        /**
         * Initialized on first access to Sharing, which also initializes the outer class and its
         * res field first.
         */
        public final static String INSTAGRAM_REDIRECT_URL = res.getString(R.string.conf_sharing_instagram_redirect_url);
        public final static String INSTAGRAM_API_KEY = res.getString(R.string.conf_sharing_instagram_api_key);
        public final static String INSTAGRAM_ENDPOINT_AUTH = res.getString(R.string.conf_sharing_instagram_endpoint_auth);
        public final static String INSTAGRAM_ENDPOINT_LIKE = res.getString(R.string.conf_sharing_instagram_endpoint_like);
        public final static String INSTAGRAM_ENDPOINT_RELATIONSHIP = res.getString(R.string.conf_sharing_instagram_endpoint_relationship);

        public final static String TWITTER_API_KEY = res.getString(R.string.conf_sharing_twitter_api_key);
        public final static String TWITTER_API_SECRET = res.getString(R.string.conf_sharing_twitter_api_secret);
        public final static String TWITTER_REDIRECT_URL = res.getString(R.string.conf_sharing_twitter_redirect_url);

        public final static String FACEBOOK_ENDPOINT_AUTH_1 = res.getString(R.string.conf_sharing_facebook_endpoint_auth_1);
        public final static String FACEBOOK_ENDPOINT_AUTH_2 = res.getString(R.string.conf_sharing_facebook_endpoint_auth_2);
        public final static String FACEBOOK_ENDPOINT_LIKE = res.getString(R.string.conf_sharing_facebook_endpoint_like);
        public final static String FACEBOOK_CLIENT_ID = res.getString(R.string.conf_sharing_facebook_api_key);
        public final static String FACEBOOK_CLIENT_SECRET = res.getString(R.string.conf_sharing_facebook_api_secret);
        public final static String FACEBOOK_REDIRECT_URI = res.getString(R.string.conf_sharing_facebook_redirect_url);
        public final static String FACEBOOK_PARAM_ACCESS_TOKEN = res.getString(R.string.conf_sharing_facebook_params_access_token);


    }


}
