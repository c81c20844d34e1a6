/*
 * Builds an event card and attaches it to the container, then fills it in. It loads the schedule
 * image, then either wires the map button or hides the map row. Finally it rebuilds the schedule
 * list with a day header whenever the day label changes, skipping items that have already ended.
 * The schedule's highlight colour, when set, tints the item locations.
 */
package com.renrador.smandroid.ui.factory;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrador.smandroid.R;
import com.renrador.smandroid.data.audit.SMAudit;
import com.renrador.smandroid.data.dom.article.ISMArticleImageSet;
import com.renrador.smandroid.data.dom.article.SMArticleEvent;
import com.renrador.smandroid.data.dom.resource.SMEvent;
import com.renrador.smandroid.data.dom.resource.SMEvent.Schedule.ScheduleItem;
import com.renrador.smandroid.data.factory.SMImageFactory;
import com.renrador.smandroid.ui.activity.BroadsheetActivity;
import com.renrador.smandroid.ui.activity.ImageViewerActivity;
import com.renrador.smandroid.ui.factory.SMArticleLayoutFactory.ArticlePosition;
import com.renrador.smandroid.ui.utils.DateUtils;
import com.renrador.smandroid.ui.utils.ViewUtils;
import com.renrador.smandroid.ui.view.TextViewPlus;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Factory to create a new event layout and populate it with data.
 */
public class SMEventLayoutFactory extends SMDefaultLayoutFactory<SMArticleEvent> {

	public SMEventLayoutFactory(BroadsheetActivity activity, ViewGroup container) {
		super(activity, container);
	}

	/**
	 * The layout is inflated unattached and added to the container, so each findViewById
	 * searches this event's own view.
	 */
	@Override
	public View addView(final SMArticleEvent article, ArticlePosition position) {

		// The event may be null, and every use below checks for that first.
		final SMEvent event = article.getEvent();
		
		//do work to generate the view containing the event data
		ViewGroup articleView = (ViewGroup) inflater.inflate(R.layout.article_event, container, false);
		// The card is attached before it is filled, unlike in the parent class, where it is filled
		// first.
		container.addView(articleView);
			
		// items is null when there is no event or schedule; emptyIfNull below turns that into a
		// loop with no iterations.
		List<ScheduleItem> items = event != null && event.getSchedule() != null ? event.getSchedule().getScheduleItems() : null;
		// The colour is parsed only when non-blank. A null colour leaves location text in the
		// layout's own colour.
		Integer colour = (event != null && event.getSchedule() != null && !StringUtils.isBlank(event.getSchedule().getHighlightColour())) ? ViewUtils.parseColour(event.getSchedule().getHighlightColour()) : null;
		
		if (event != null && event.getSchedule() != null) {

			String s = StringUtils.trim(event.getSchedule().getImageUrl());
			if (StringUtils.isNotBlank(s)) {
				
				SMImageFactory.getFactory().getImage(s, (ImageView) articleView.findViewById(R.id.article_event_img), 16, 10, activity);
			}
		}
		
		// The map button is shown only when the event has map images. Its label uses the catalog
		// location, trimmed, when there is one.
		if (event != null && CollectionUtils.isNotEmpty(event.getMapImageList())) {

			String s = StringUtils.trim(event.getCatalog() == null ? null : event.getCatalog().getLocation());
			if (StringUtils.isNotBlank(s)) {
				
				((TextView) articleView.findViewById(R.id.article_event_map_text2)).setText(s);
			}

			articleView.findViewById(R.id.article_event_map).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					Bitmap background = ViewUtils.takeBlurredScreenshotForBackground(activity);
					// The event itself is passed to the viewer as the image set, and its name goes
					// in the "username" extra.
					ISMArticleImageSet imageSetArticle = event;
					Intent i;
					i = new Intent(activity, ImageViewerActivity.class);
					i.putExtra("article", imageSetArticle);
					i.putExtra("background", background);
					i.putExtra("username", event.getName());
					
					// The map view is audited with the event id before the viewer starts.
					SMAudit.audit(SMAudit.Action.VIEW_EVENT_MAPS, event.getId());
					
					activity.startActivityWithDefaultAnimation(i);
				}
			});
		} else {
			
			// Without map images, both the map row and its separator are hidden.
			articleView.findViewById(R.id.article_event_map).setVisibility(View.GONE);
			articleView.findViewById(R.id.article_event_map_separator).setVisibility(View.GONE);
		}
		
		ViewGroup scheduleContainer = (ViewGroup) articleView.findViewById(R.id.article_event_schedule_container);
		// Clears any children of the inflated schedule container so that it holds only the rows
		// added below.
		scheduleContainer.removeAllViews();
		
		View view;
		View v;
		String s = null, previous = null;
		// now is taken once, so every item is compared against the same instant. Items with no end
		// date are never skipped.
		Date now = new Date();
		
		for (ScheduleItem item : CollectionUtils.emptyIfNull(items)) {
			
			// skip items that have already finished
			if (item.getDateEnd()	!= null && item.getDateEnd().before(now))
				continue;
			
			// add a day header whenever the day changes
			s = StringUtils.upperCase(DateUtils.getWeekDayIfClose(item.getDateStart()), Locale.ENGLISH);
			// Headers are emitted only when the label changes from the previous item, so the items
			// must be ordered by start for each day to get one header. For example, labels MON,
			// MON, TUE produce two headers.
			if (!s.equals(previous)) {
				
				previous = s;
				
				view = inflater.inflate(R.layout.list_header, scheduleContainer, false);
				((TextView) view.findViewById(android.R.id.text1)).setText(s);
				((TextView) view.findViewById(android.R.id.text1)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				((TextView) view.findViewById(android.R.id.text1)).setTextColor(activity.getResources().getColor(R.color.grey_schedule_text_header));
				((TextViewPlus) view.findViewById(android.R.id.text1)).setCustomFont(activity, "roboto_regular.ttf");
				scheduleContainer.addView(view);
			}

			// Each optional row (location, subtitle, speakers, description) stays at its layout
			// visibility unless its trimmed text is non-blank.
			view = inflater.inflate(R.layout.list_item_schedule, scheduleContainer, false);
			
			((TextView) view.findViewById(R.id.eventschedule_item_hours)).setText(DateUtils.getTimeWithNowText(item.getDateStart(), item.getDateEnd()));
			((TextView) view.findViewById(R.id.eventschedule_item_title)).setText(item.getTitle());
			
			s = StringUtils.trim(item.getLocation());
			if (StringUtils.isNotBlank(s)) {
				
				view.findViewById(R.id.eventschedule_item_row_location).setVisibility(View.VISIBLE);
				((TextView) (v = view.findViewById(R.id.eventschedule_item_location))).setText(s);
				// Only the location text is tinted with the highlight colour.
				if (colour != null)
					((TextView) v).setTextColor(colour);
			}
			
			s = StringUtils.trim(item.getSubtitle());
			if (StringUtils.isNotBlank(s)) {
				
				view.findViewById(R.id.eventschedule_item_row_subtitle).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.eventschedule_item_subtitle)).setText(s);
			}
			
			s = StringUtils.trim(item.getSpeakers());
			if (StringUtils.isNotBlank(s)) {
				
				view.findViewById(R.id.eventschedule_item_row_speakers).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.eventschedule_item_speakers)).setText(s);
			}
			
			s = StringUtils.trim(item.getDescription());
			if (StringUtils.isNotBlank(s)) {
				
				view.findViewById(R.id.eventschedule_item_row_text).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.eventschedule_item_text)).setText(s);
			}

			scheduleContainer.addView(view);
			// A separator follows every item, including the last one.
			scheduleContainer.addView(inflater.inflate(R.layout.include_separator, scheduleContainer, false));
		}

		return articleView;
	}
}
