/*
 * Post-processes a decoded SMEvent. Speaker ids are resolved to SMAuthor objects through the
 * author factory, and schedule items get sequential ids. Each step logs its elapsed time.
 */
package com.renrador.smandroid.data.decoder;

import com.renrador.smandroid.data.dom.conf.SMAuthor;
import com.renrador.smandroid.data.dom.resource.SMEvent;
import com.renrador.smandroid.data.factory.SMAuthorFactory;
import com.renrador.smandroid.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import roboguice.util.Ln;

public class SMEventDecoder extends SMSimpleDecoder<SMEvent> {

	@Override
	protected SMEvent onDecoded(SMEvent object) {
		// Gson returns null for empty input, and the null is passed on without post-processing.
		if(object == null){
			return null;
		}
		Date start = new Date();

		object.getSpeakers().setAuthorList(populateSpeakersList(object.getSpeakers().getIdList()));
		setScheduleItemIds(object);

		Ln.v("onDecoded(event); time:%s;", TimeUtils.getElapsed(start));

		return super.onDecoded(object);
	}
	private void setScheduleItemIds(SMEvent object) {
		Date start = new Date();

		if(object != null && object.getSchedule() != null && CollectionUtils.isNotEmpty(object.getSchedule().getScheduleItems())){
			// Ids follow list order starting at 0, so three items get 0, 1 and 2. They are
			// reassigned on every decode.
			long id = 0;
			for(SMEvent.Schedule.ScheduleItem item : object.getSchedule().getScheduleItems()){
				item.setId(id++);
			}
		}

		Ln.v("setScheduleItemIds(event); time:%s;", TimeUtils.getElapsed(start));
	}
	/**
	 * Returns null when idList is null, and that replaces any existing author list. Ids the
	 * factory cannot resolve are skipped, so ["a","b"] with only "a" known yields a single author.
	 */
	private List<SMAuthor> populateSpeakersList(List<String> idList) {
		List<SMAuthor> speakerList = null;

		if(idList != null){	
			Date start = new Date();
			speakerList = new ArrayList<SMAuthor>();
			for(String id : idList){
				SMAuthor speaker = SMAuthorFactory.getInstance().getResource(id);
				CollectionUtils.addIgnoreNull(speakerList, speaker);	
			}

			Ln.v("populateSpeakersList(event); time:%s;", TimeUtils.getElapsed(start));
		}

		return speakerList;
	}
}
