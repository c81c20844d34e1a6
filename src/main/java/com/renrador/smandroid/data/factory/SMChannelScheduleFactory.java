/*
 * Loads the CHANNEL_SCHEDULE resource from SMResourceFactory, decodes its payload, keeps the
 * result in the class cache and stamps the update time in Preferences. getChannelSchedule()
 * fetches synchronously. The Delegate overload runs the same fetch on executorService and reports
 * through a UIPosterDelegate bound to the activity.
 */
package com.renrador.smandroid.data.factory;

import android.app.Activity;

import com.renrador.smandroid.data.decoder.SMChannelScheduleDecoder;
import com.renrador.smandroid.data.delegate.Delegate;
import com.renrador.smandroid.data.delegate.UIPosterDelegate;
import com.renrador.smandroid.data.dom.conf.SMChannelSchedule;
import com.renrador.smandroid.data.dom.conf.SMResource;
import com.renrador.smandroid.data.dom.conf.SMResourceType;
import com.renrador.smandroid.data.preferences.Preferences;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class SMChannelScheduleFactory extends AbstractClassCache<SMChannelSchedule> {
    private static SMChannelScheduleFactory singleton;
    
    /**
     * Shared resource factory singleton that supplies the raw payload.
     */
    private SMResourceFactory resFactory = SMResourceFactory.getFactory();
    
    private SMChannelScheduleFactory() {
    }
    
    public static SMChannelScheduleFactory getFactory() {
        if(singleton == null)
            singleton = new SMChannelScheduleFactory();
        return singleton;
    }
    
    /**
     * Returns the last decoded schedule without fetching.
     */
    public SMChannelSchedule getChannelScheduleFromCache() {
        return getClassCache();
    }
    
    public SMChannelSchedule getChannelSchedule() {
        SMChannelSchedule channelScheduleResponse;
        SMResource resource = resFactory.getResource(SMResourceType.CHANNEL_SCHEDULE.name());
        // A missing resource or a blank payload gives null and skips decoding, so the cache and
        // the timestamp are left as they were.
        channelScheduleResponse = (resource!=null&&!StringUtils.isBlank(resource.getPayload())) ? decodeChannelSchedule(resource.getPayload()) : null;
        return channelScheduleResponse;
    }
    
    public void getChannelSchedule(final Delegate<SMChannelSchedule> uiDelegate, final Activity activity) {
        final UIPosterDelegate<SMChannelSchedule> methodDelegate = new UIPosterDelegate<SMChannelSchedule>(activity, uiDelegate);
        executorService.execute(new Runnable() {
            public void run() {
                try {
                    // Any exception from fetching or decoding goes to failure instead of escaping
                    // the worker thread.
                    methodDelegate.success(getChannelSchedule());
                } catch (Exception e) {
                    methodDelegate.failure(e);
                }
            }
        });
    }

    protected SMChannelSchedule decodeChannelSchedule(String json) {
    	SMChannelSchedule cs = new SMChannelScheduleDecoder().decode(json);
        // Whatever the decoder returns, including null, is passed to the cache, and the timestamp
        // is refreshed.
        onChannelScheduleDecoded(cs); 
        return cs;
    }
    
    protected void onChannelScheduleDecoded(SMChannelSchedule response) {
        setClassCache(response);
        Preferences.setChannelScheduleLastUpdatedTime(new Date());
    }

}
