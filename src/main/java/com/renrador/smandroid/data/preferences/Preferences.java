package com.renrador.smandroid.data.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrador.smandroid.SMAndroid;
import com.renrador.smandroid.data.dom.article.SMArticle;
import com.renrador.smandroid.data.dom.conf.SMChannelSchedule;
import com.renrador.smandroid.utils.TimeUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import roboguice.util.Ln;

import twitter4j.auth.AccessToken;

/**
 * 
 * Class to manage shared preferences. Having all {@link SharedPreferences} managed by one class gives 
 * better level of control and also it acts as the index for all shared preferences used in the app.
 *
 */
public class Preferences {
	
	/*
	 * ****************************************************************************************** 
	 * 
	 * ATTENTION!! - PLEASE DO NOT CHANGE FOLLOWING LINES! IT WILL LEAD TO INCONSISTENT APP BEHAVIOUR.
	 * 
	 * ******************************************************************************************
	 */
	
	private static final String PREF_APPLICATION = "PREF_SMANDROIDAPP";
	
	/**
	 * Read by isFirstRun with default true and by getFirstRunFlag with default false. Before the
	 * first setFirstRunFlag the two disagree; after it both return the stored value.
	 */
	private static final String FIRST_RUN_FLAG = "FIRST_RUN_FLAG";
	private static final String APP_TIMES_RUN = "APP_TIMES_RUN";
	private static final String CURRENT_REGION_ID = "CURRENT_REGION_ID";
	private static final String CURRENT_LOCATION_ID = "CURRENT_LOCATION_ID";
	private static final String CURRENT_FILTERS = "CURRENT_FILTERS";
	private static final String CURRENT_FILTERS_FLUSHED = "CURRENT_FILTERS_FLUSHED";
	public 	static final String CAL_EVENT	= "HSAPP_CAL_EVENT:%s";

	/** Date the last time Live Content data is retrieved, long)*/
	private static final String LIVE_CONTENT_LAST_UPDATE_TIME = "LIVE_CONTENT_LAST_UPDATE_TIME";

	/**	Date the last time Articles are retrieved, including stream (articleStream.id, long)*/
	private static final String STREAM_LAST_UPDATE_TIME = "STREAM%s_LAST_UPDATE_TIME_LONG";

	/** Last accessed article id. Shall be compared with list when article is clicked. (articleStream.id, String)*/
	private static final String STREAM_LAST_ACCESSED_ID = "STREAM%s_LAST_ACESSED_ARTICLE_ID";

	/*
	 * ************************************** FINAL KEYS *****************************************
	 */

	/**Save and retrieve any preferences ({@link Preferences}) of the app*/
	public static enum Key {
		/**
		 * Each constant's name() is the stored key, so renaming a constant leaves its saved value
		 * behind under the old name.
		 */
		APP_VERSION,							// current app version
		APP_WELCOME_DONE,						// tells if App Welcome Screen is done or not
		ALARM_IDS_SET,                           // set of prog (scheduled item) ids for which an alarm is triggered
		SHARING_LIKED_ARTICLE_IDS_SET_KEY, 		// list of article IDs that are liked
		SHARING_TWITTER_FOLLOWING_SET, 			// list of tweet stream IDs that are a followed
		SHARING_INSTAGRAM_FOLLOWING_SET, 		// list of instagram usernames that are followed
		SHARING_RETWEETED_ARTICLE_IDS_SET_KEY,  // list of article IDs that are retweeted
		GCM_APP_VERSION, 						// store app version for which GCM was last done
		GCM_APP_KEY								// store app key after successfull registration w/ GCM
	}
	
	/**	Context to be used to retrieve {@link SharedPreferences} 		*/
	private static Context context = SMAndroid.getApplication();

	public static long getLong(Key key, long defValue){
		return getLong(PREF_APPLICATION, key.name(), defValue);		
	}

	public static boolean putLong(Key key, long value){
		return putLong(PREF_APPLICATION, key.name(), value);		
	}

	public static String getString(Key key, String defValue){
		// The Key and String overloads share one namespace, so Key.APP_VERSION and "APP_VERSION"
		// reach the same value.
		return getString(key.name(), defValue);
	}

	public static String getString(String key, String defValue){		
		return getString(PREF_APPLICATION, key, defValue );
	}
	
	public static boolean putString(String key, String value){
		return putString( PREF_APPLICATION, key, value);
	}

	public static boolean putString(Key key, String value){		
		return putString(key.name(), value);		
	}

	/**
	 * Reads a set stored as a ";" separated string.
	 */
	public static Set<String> getStringSet(Key key){
		// Adjacent ";" collapse, and an empty or missing value gives an empty set, so "12;;7"
		// reads as {12, 7}. An ID that itself contains ";" comes back as two IDs.
		String[] strings = StringUtils.split(getString(PREF_APPLICATION, key.name(), StringUtils.EMPTY), ";");
		Set<String> set = new HashSet<String>();
		set.addAll(Arrays.asList(strings));
		return set;
	}
	
	/**
	 * Stores a set as a ";" separated string.
	 */
	public static boolean putStringSet(Key key, final Set<String> set){
		// Join order follows the set's iteration. An empty set is stored as "" and reads back as
		// an empty set.
		String string =  StringUtils.join(set,";");
		return putString(PREF_APPLICATION, key.name(), string);
	}
	
	
	/**
	 * 
	 * @param articleStreamId
	 * @return last accessed article ID
	 */
	public static String getStreamLastAccessedId(String articleStreamId){
		// Null when nothing is stored for the stream.
		return getString(PREF_APPLICATION, String.format(STREAM_LAST_ACCESSED_ID, articleStreamId ), null ); 
	}

	/**
	 * 
	 * @param articleStreamId
	 * @param value
	 * @return true if update executed successfully, false otherwise
	 */
	public static boolean setStreamLastAccessedId(String articleStreamId, String value){
		// Stream "5" is stored under "STREAM5_LAST_ACESSED_ARTICLE_ID".
		return putString(PREF_APPLICATION, String.format(STREAM_LAST_ACCESSED_ID, articleStreamId ), value );
	}

	/**
	 * 
	 * @param articleStreamId Stream unique ID
	 */
	public static Date getStreamLastUpdatedTime(String articleStreamId){
		// The key carries the stream ID; stream "5" uses "STREAM5_LAST_UPDATE_TIME_LONG". If
		// nothing was stored this yields Date(0).
		return new Date(getLong(PREF_APPLICATION, String.format(STREAM_LAST_UPDATE_TIME, articleStreamId), 0));		
	}

	/**
	 * 
	 * @param articleStreamId Stream unique ID
	 * @param date Date to be set
	 * @return true if update executed successfully, false otherwise
	 */
	public static boolean setStreamLastUpdatedTime(String articleStreamId, Date date){
		return putLong(PREF_APPLICATION, String.format(STREAM_LAST_UPDATE_TIME, articleStreamId), date.getTime());		
	}

	
	public static Date getLiveContentLastUpdatedTime(){
		// If nothing was ever stored this yields Date(0), so any content counts as newer.
		return new Date(getLong(PREF_APPLICATION, LIVE_CONTENT_LAST_UPDATE_TIME, 0));		
	}

	/**
	 * 
	 * @param date
	 * @return true if update executed successfully, false otherwise
	 */
	public static boolean setChannelScheduleLastUpdatedTime(Date date){
		// Writes the key read by getLiveContentLastUpdatedTime.
		return putLong(PREF_APPLICATION, LIVE_CONTENT_LAST_UPDATE_TIME, date.getTime());		
	}
	
	// "first run of this app"
	public static boolean isFirstRun(){return getBoolean(PREF_APPLICATION,FIRST_RUN_FLAG,true);}
	
	// "first run of current version of this app"
	public static boolean getFirstRunFlag(){return getBoolean(PREF_APPLICATION,FIRST_RUN_FLAG,false);}
	public static boolean setFirstRunFlag(boolean value){return putBoolean(PREF_APPLICATION,FIRST_RUN_FLAG,value);}
	
	/**
	 * Number of times application(any version) has been run on this device.
	 * @return number of times application(any version) has been run on this device.
	 */
	public static long getTimesRunIncrement(){
		// Each call adds one and saves it, so the first call ever returns 1. Calling it more than
		// once per launch overcounts.
		long timesRun = getLong(PREF_APPLICATION,APP_TIMES_RUN,0L)+1;
		putLong(PREF_APPLICATION,APP_TIMES_RUN,timesRun);
		return timesRun;
	}
	
	/**
	 * Returns region ID saved in preferences. If null, this method returns defValue passed for null value.
	 * @param defValue default value to be returned if region ID is null in {@link SharedPreferences}
	 * @return region ID saved in preferences. If null, this method returns defValue passed for null value.
	 */
	public static String getCurrentRegionId(final String defValue){
		return getString(PREF_APPLICATION,CURRENT_REGION_ID, defValue);		
	}
	
	/**
	 * Saves region ID to be set as current region.
	 * @param regionId Region ID to be saved to {@link SharedPreferences}
	 * @return true if preferences written successfully, false otherwise
	 */
	public static boolean setCurrentRegionId(String regionId){
		return putString(PREF_APPLICATION, CURRENT_REGION_ID, regionId);		
	}

	/**
	 * Returns location ID saved in preferences. If null, this method returns defValue passed for null value.
	 * @param defValue default value to be returned if location ID is null in {@link SharedPreferences}
	 * @return location ID saved in preferences. If null, this method returns defValue passed for null value.
	 */
	public static String getCurrentLocationId(final String defValue){
		return getString(PREF_APPLICATION,CURRENT_LOCATION_ID, defValue);		
	}
	
	/**
	 * Saves Location ID to be set as current Location.
	 * @param locationId Location ID to be saved to {@link SharedPreferences}
	 * @return true if preferences written successfully, false otherwise
	 */
	public static boolean setCurrentLocationId(String locationId){
		putBoolean(PREF_APPLICATION, CURRENT_FILTERS_FLUSHED, false); // the push tags name the location
		return putString(PREF_APPLICATION, CURRENT_LOCATION_ID, locationId);		
	}
	
	/**
	 * Returns set of filter IDs saved in preferences. If null, this method returns null.
	 * @return set of filter IDs saved in preferences. This method returns null if
	 * current filters are not set.
	 */
	public static Set<String> getCurrentFilters(){
		String filtersString = getString(PREF_APPLICATION,CURRENT_FILTERS, null);
		Set<String> currentFilters = null;
		if (filtersString!=null){
			// Null means filters were never set; an empty stored string gives an empty set
			// instead.
			currentFilters = new HashSet<String>(Arrays.asList(StringUtils.split(filtersString, ";")));
		}
		return currentFilters;
	}
	
	/**
	 * Saves set filter IDs to be have as current filters.
	 * @param currentFilters Set of filter ids
	 * @return true if preferences written successfully, false otherwise
	 */
	public static boolean setCurrentFilters(Set<String> currentFilters){
		String currentFiltersString = (currentFilters==null?null:StringUtils.join(currentFilters, ";"));
		// The comparison ignores case. Any change, including to or from null, clears the flushed
		// flag before the new filters are stored, so cached articles get flushed again.
		if (!StringUtils.equalsIgnoreCase(currentFiltersString, getString(PREF_APPLICATION,CURRENT_FILTERS, null))){
			putBoolean(PREF_APPLICATION, CURRENT_FILTERS_FLUSHED, false);			
		}
		return putString(PREF_APPLICATION, CURRENT_FILTERS, currentFiltersString);
	}
	
	/**
	 * Sets flag indicating that cached articles have been flushed
	 */
	public static boolean setCurrentFiltersFlushed(){
		// The default is false, so filters count as not flushed until this is called.
		return putBoolean(PREF_APPLICATION, CURRENT_FILTERS_FLUSHED, true);		
	}
	
	/**
	 * Gets flag indicating whether or not cached articles have been flushed
	 */
	public static boolean getCurrentFiltersFlushed(){
		return getBoolean(PREF_APPLICATION, CURRENT_FILTERS_FLUSHED, false);
	}
	
	//make alarm work by adding the prog to the set
	public static void triggerAlarm(SMChannelSchedule.Channel.ChannelItem prog){
		// Read, add, write back. Adding an ID that is already present leaves the set's contents
		// unchanged.
		String progId = Long.toString(prog.channelItemId);
		Set<String> set = getStringSet(Key.ALARM_IDS_SET);
		set.add(progId);
		putStringSet(Key.ALARM_IDS_SET, set);		
	}
	
	//is alarm triggered for the prog? 
	public static boolean isAlarmTriggered(SMChannelSchedule.Channel.ChannelItem prog){
		String progId = Long.toString(prog.channelItemId);
		Set<String> set = getStringSet(Key.ALARM_IDS_SET);
		return set.contains(progId);	
	}
	
	//cancel the alarm by removing the program id from the set
	public static void cancelAlarm(SMChannelSchedule.Channel.ChannelItem prog){
		String progId = Long.toString(prog.channelItemId);
		Set<String> set = getStringSet(Key.ALARM_IDS_SET);
		set.remove(progId);
		putStringSet(Key.ALARM_IDS_SET, set);	
		return ; 
	}

	/**
	 * @return String value stored on the key
	 */
	private static String getString(String preferencesFile, String key, String defValue){
		long t = (new Date()).getTime();
		String result = getPreferences(preferencesFile).getString(key, defValue);
		// the value itself is not logged, it may hold an access token
		Ln.d("getString(%s,%s) \tTime: %s millis",
				preferencesFile, key, TimeUtils.getElapsed(t));
		return result;
	}
	
	private static boolean putString(String preferencesFile, String key, String value){
		// the value itself is not logged, it may hold an access token
		Ln.d("putString(%s,%s)",preferencesFile, key);
		// commit() writes before returning, so the result reports the write, and the calling
		// thread blocks until then.
		return getPreferences(preferencesFile).edit().putString(key, value).commit();
	}

	private static long getLong(String preferencesFile, String key, long defValue){
		long t = (new Date()).getTime();
		long result = getPreferences(preferencesFile).getLong(key, defValue);
		Ln.d("getLong(%s,%s,%s) = %s \tTime: %s millis",
				preferencesFile, key, defValue, result, TimeUtils.getElapsed(t));
		return result;		
	}

	private static boolean putLong(String preferencesFile, String key, long value){
		Ln.d("putLong(%s,%s,%s)",preferencesFile, key ,value);
		return getPreferences(preferencesFile).edit().putLong(key, value).commit();
	}

	private static boolean getBoolean(String preferencesFile, String key, boolean defValue){
		long t = (new Date()).getTime();
		boolean result = getPreferences(preferencesFile).getBoolean(key, defValue);
		Ln.d("getLong(%s,%s,%s) = %s \tTime: %s millis",
				preferencesFile, key, defValue, result, TimeUtils.getElapsed(t));
		return result;		
	}

	private static boolean putBoolean(String preferencesFile, String key, boolean value){
		Ln.d("putLong(%s,%s,%s)",preferencesFile, key ,value);
		return getPreferences(preferencesFile).edit().putBoolean(key, value).commit();
	}

	private static SharedPreferences getPreferences(String preferencesFile){
		// MODE_PRIVATE limits the file to this app's user ID.
		return context.getSharedPreferences(preferencesFile, Context.MODE_PRIVATE);
	}
	
	
	/**
	 * The liked and retweeted sets are read once, when this class is first loaded, and kept in
	 * memory. Each add or remove then rewrites the whole stored set.
	 */
	public static class Sharing{ 

		private static final String SHARING_FACEBOOK_TOKEN_KEY = "SHARING_FACEBOOK_TOKEN";
		private static final String SHARING_INSTAGRAM_TOKEN_KEY = "SHARING_INSTAGRAM_TOKEN";
		
		/** Twitter token key */
		private static final String SHARING_TWITTER_TOKEN_KEY = "SHARING_TWITTER_TOKEN_KEY";
		private static final String SHARING_TWITTER_TOKEN_KEY_SEPARATOR = "&";
		
		/**	Set of Liked Article IDs */
		private final static Set<String> SHARING_LIKED_ARTICLE_IDS_SET = Preferences.getStringSet(Key.SHARING_LIKED_ARTICLE_IDS_SET_KEY);
		/**	Set of Retweeted Article IDs */
		private final static Set<String> SHARING_RETWEETED_ARTICLE_IDS_SET = Preferences.getStringSet(Key.SHARING_RETWEETED_ARTICLE_IDS_SET_KEY);

		
		/**
		 * @return Instagram Token, null if user is not logged in.
		 */
		public static String getInstagramToken(){
			return getString(Preferences.PREF_APPLICATION,SHARING_INSTAGRAM_TOKEN_KEY, null);
		}
		/**
		 * Set Instagram token in preferences file
		 * @param token Instagram Token to be persisted
		 */
		public static boolean setInstagramToken(String token){
			return putString(Preferences.PREF_APPLICATION,SHARING_INSTAGRAM_TOKEN_KEY, token);
		}

		
		/**
		 * @return Facebook Token, null if user is not logged in.
		 */
		public static String getFacebookToken(){
			return getString(Preferences.PREF_APPLICATION,SHARING_FACEBOOK_TOKEN_KEY, null);
		}
		/**
		 * Set Facebook token in preferences file
		 * @param token Facebook Token to be persisted
		 */
		public static boolean setFacebookToken(String token){
			return putString(Preferences.PREF_APPLICATION,SHARING_FACEBOOK_TOKEN_KEY, token);
		}

		/**
		 * Adds article to the liked articles set.
		 * @param article article to be persisted
		 */
		public static void addLikedArticle(SMArticle article){			
			String id = article.getArticleId();
			SHARING_LIKED_ARTICLE_IDS_SET.add(id);
			putStringSet(Key.SHARING_LIKED_ARTICLE_IDS_SET_KEY, SHARING_LIKED_ARTICLE_IDS_SET);
		}

		/**
		 * Removes article from the liked articles set.
		 * @param article article to be removed from set
		 */
		public static void removeLikedArticle(SMArticle article){			
			String id = article.getArticleId();
			SHARING_LIKED_ARTICLE_IDS_SET.remove(id);
			putStringSet(Key.SHARING_LIKED_ARTICLE_IDS_SET_KEY, SHARING_LIKED_ARTICLE_IDS_SET);
		}

		/**
		 * Adds article to the retweeted articles set.
		 * @param article article to be persisted
		 */
		public static void addRetweetedArticle(SMArticle article){			
			String id = article.getArticleId();
			SHARING_RETWEETED_ARTICLE_IDS_SET.add(id);
			putStringSet(Key.SHARING_RETWEETED_ARTICLE_IDS_SET_KEY, SHARING_RETWEETED_ARTICLE_IDS_SET);
		}

		/**
		 * Removes article from the retweeted articles set.
		 * @param article article to be removed from set
		 */
		public static void removeRetweetedArticle(SMArticle article){			
			String id = article.getArticleId();
			SHARING_RETWEETED_ARTICLE_IDS_SET.remove(id);
			putStringSet(Key.SHARING_RETWEETED_ARTICLE_IDS_SET_KEY, SHARING_RETWEETED_ARTICLE_IDS_SET);
		}
		
		/**
		 * 
		 * @return Liked Article IDs
		 */
		public static Set<String> getLikedArticleIdsSet(){
			// Returns the live in-memory set, not a copy. Changes made through it are saved only
			// when a later add or remove call writes the set out.
			return SHARING_LIKED_ARTICLE_IDS_SET;
		}
		
		/**
		 * 
		 * @param article
		 * @return True if article is liked, false otherwise
		 */
		public static boolean isArticleLiked(SMArticle article){
			return  SHARING_LIKED_ARTICLE_IDS_SET.contains(article.getArticleId());
		}
		
		/**
		 * 
		 * @param article
		 * @return True if article is retweeted, false otherwise
		 */
		public static boolean isArticleRetweeted(SMArticle article){
			return SHARING_RETWEETED_ARTICLE_IDS_SET.contains(article.getArticleId());
		}
		
		/**
		 * Sets access token for twitter to be used by tweteer4j 
		 * @param access access token for twitter(used by twitter4j)
		 * @return true if preferences written successfully, false otherwise
		 */
		public static boolean setTwitterToken( AccessToken access ){
			// Token and secret are joined as "token&secret" under a plain string key in the main
			// preferences file.
			return Preferences.putString(SHARING_TWITTER_TOKEN_KEY, 
						StringUtils.join(new Object[]{access.getToken(), access.getTokenSecret()}, SHARING_TWITTER_TOKEN_KEY_SEPARATOR));
		}

        
		/**
		 * Returns access token for twitter to be used by tweteer4j
		 * @return access token for twitter(used by twitter4j). Returns null if access token could not be loaded.
		 */
		public static AccessToken getTwitterToken(){			 
			AccessToken token = null;
			String key = Preferences.getString(SHARING_TWITTER_TOKEN_KEY, null);
			
			// The stored value must contain "&". Split drops empty parts, so "&secret" gives one
			// part and no token.
			if (StringUtils.isNotBlank(key) && key.contains(SHARING_TWITTER_TOKEN_KEY_SEPARATOR)){
				String[] keys = StringUtils.split(key,SHARING_TWITTER_TOKEN_KEY_SEPARATOR);
				// Exactly two parts are needed. A token or secret that itself contains "&" yields
				// more parts, and null is returned, as when nothing is stored.
				if (keys.length==2){
					token = new AccessToken(keys[0], keys[1]);
				}
			}
			 
			return token;
		}
		
	}

	
	
}
