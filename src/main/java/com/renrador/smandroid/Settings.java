/*
 * Captures app and device facts once, in the static initializer on first use of the class: the app
 * version name, device model, OS release, default locale and a device UUID string. The SMAndroid
 * instance must already exist, since APP_CONTEXT comes from SMAndroid.getApplication().
 */
package com.renrador.smandroid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.renrador.smandroid.utils.DeviceUuidFactory;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class Settings {
	
	private final static Context APP_CONTEXT = SMAndroid.getApplication();
	
	public final static String APP_VERSION;
	public final static String DEVICE_MODEL;
	public final static String OS_VERSION;
	public final static String DEVICE_LOCALE;
	public final static String DEVICE_ID;

	static {
		
		APP_VERSION = getAppVersion();
		DEVICE_MODEL = getDeviceModel();
        OS_VERSION = getOsVersion();
        DEVICE_LOCALE = getDeviceLocale();
        DEVICE_ID = new DeviceUuidFactory(APP_CONTEXT).getDeviceUuid().toString();
	
	}
		
	/**
	 * Returns the application version name from the
	 * package info.
	 * 
	 * @return
	 */
	private static String getAppVersion() {
		
        String versionName = null;
        
		 // A missing package leaves APP_VERSION null instead of failing class initialization.
		 try {
		        PackageInfo pInfo = APP_CONTEXT.getPackageManager().getPackageInfo(APP_CONTEXT.getPackageName(), 0);
		        versionName = pInfo.versionName;
		    } catch (PackageManager.NameNotFoundException e) {}
		    
		 return versionName;
		 
	}
	
	/**
	 * Returns the product name for the device.
	 * @return
	 */
	private static String getDeviceModel() {
		
		String deviceModel;
		
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Case-sensitive check that avoids repeating the manufacturer. Manufacturer "maker" with
        // model "maker X1" gives "Maker X1", and with model "X1" it also gives "Maker X1" after
        // capitalizing.
        if (model.startsWith(manufacturer)) {
            deviceModel = model;
        } else {
        	deviceModel = manufacturer + " " + model;
        }
        return  StringUtils.capitalize(deviceModel);
	}
	
	/**
	 * Returns the current os version for the device.
	 * @return
	 */
	private static String getOsVersion() {
		   return Build.VERSION.RELEASE;
	}
	
	/**
	 * Returns the locale string for the user device
	 * @return
	 */
	private static String getDeviceLocale() {
		return Locale.getDefault().toString();
	}
	


    private static String getDeviceId() {
        return "android_id";
    }
	
	
}
