/*
 * After Gson decoding, links a channel banner to its channel. When the action is CHANNEL and the
 * action id is all digits, the channel schedule is taken from the factory cache, or fetched when
 * the cache has none. The channel with that numeric id is then attached.
 */
package com.renrador.smandroid.data.decoder;

import com.renrador.smandroid.data.dom.conf.SMBanner;
import com.renrador.smandroid.data.dom.conf.SMBanner.SMBannerActionType;
import com.renrador.smandroid.data.dom.conf.SMChannelSchedule;
import com.renrador.smandroid.data.dom.conf.SMChannelSchedule.Channel;
import com.renrador.smandroid.data.factory.SMChannelScheduleFactory;

import org.apache.commons.lang3.math.NumberUtils;

public class SMBannerDecoder extends SMSimpleDecoder<SMBanner> {

	@Override
	protected SMBanner onDecoded(SMBanner object) {

		// isDigits rejects empty, signed and decimal ids. An all-digit id too long for a long
		// still passes, and toLong below then yields -1.
		if(object.isType(SMBannerActionType.CHANNEL) 
				&& NumberUtils.isDigits(object.getActionId())){
			
			SMChannelSchedule schedule = SMChannelScheduleFactory.getFactory().getChannelScheduleFromCache();
			if(schedule == null){
				schedule = SMChannelScheduleFactory.getFactory().getChannelSchedule();
			}
			
			if(schedule != null){
				Channel channel = schedule.getById(NumberUtils.toLong(object.getActionId(), -1l));
				object.setChannel(channel);
			}
		}

		// The base hook returns the banner unchanged.
		return super.onDecoded(object);
	}
}
