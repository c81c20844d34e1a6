/*
 * Keeps process-wide settings in one mutable object: locale, user and UTC time zones, two date
 * pattern strings, a request timeout in milliseconds and a key string. getInstance returns the
 * single object built by the nested enum, so each setter changes what every later caller reads.
 */
package com.lanmeza.boltapi;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Global settings for bl api <p/>
 *
 *
 */
public class BASettings {

	private Locale locale;
	private TimeZone tzUser;
	private TimeZone tzUtc;
	private String dateFormatJson;
	private String dateFormatDefault;
	private int requestTimeoutMillis;

	private String boltOnSecretKey;

	/**
	 * Returns the shared instance
	 *
	 */
	public static BASettings getInstance() {
		return Singleton.INSTANCE.getSingleton();
	}

	/**
	 * Private, so the enum is the only creator; tzUser copies the JVM default zone at that moment
	 * and does not follow later changes to the default.
	 */
	private BASettings() {
		locale = Locale.US;
		tzUser = TimeZone.getDefault();
		tzUtc = TimeZone.getTimeZone("UTC");
		dateFormatJson = "yyyy-MM-dd'T'HH:mm:ss";
		dateFormatDefault = "dd/MMM/yyyy HH:mm";
		requestTimeoutMillis = 15000;
		boltOnSecretKey = "YOUR_BOLT_ON_SECRET_KEY";

	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public TimeZone getTzUser() {
		return tzUser;
	}

	public void setTzUser(TimeZone tzUser) {
		this.tzUser = tzUser;
	}

	public TimeZone getTzUtc() {
		return tzUtc;
	}

	public void setTzUtc(TimeZone tzUtc) {
		this.tzUtc = tzUtc;
	}

	public String getDateFormatJson() {
		return dateFormatJson;
	}

	public void setDateFormatJson(String dateFormatJson) {
		this.dateFormatJson = dateFormatJson;
	}

	public String getDateFormatDefault() {
		return dateFormatDefault;
	}

	public void setDateFormatDefault(String dateFormatDefault) {
		this.dateFormatDefault = dateFormatDefault;
	}

	public int getRequestTimeoutMillis() {
		return requestTimeoutMillis;
	}

	public void setRequestTimeoutMillis(int requestTimeoutMillis) {
		this.requestTimeoutMillis = requestTimeoutMillis;
	}

	public String getBoltOnSecretKey() {
		return boltOnSecretKey;
	}

	public void setBoltOnSecretKey(String boltOnSecretKey) {
		this.boltOnSecretKey = boltOnSecretKey;
	}

	/**
	 * The JVM initializes this enum once, on first use, so INSTANCE and its settings object are
	 * created lazily and only one time.
	 */
	enum Singleton {
		INSTANCE;
		private final BASettings singleton;

		Singleton(){singleton = new BASettings();}

		public BASettings getSingleton(){
			return singleton;
		}
	}
}
