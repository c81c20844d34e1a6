/*
 * Toggles an SMEvent in the device calendar. addToCalendar picks the first calendar the provider
 * returns. If Preferences holds a calendar event id for this event, it deletes that event, clears
 * the key and reports success with null. Otherwise it inserts the event, stores the new row's id
 * under the same key and reports that id. Provider URIs and column names depend on the platform
 * level.
 */
package com.renrador.smandroid.ui.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

import com.renrador.smandroid.data.delegate.Delegate;
import com.renrador.smandroid.data.dom.resource.SMEvent;
import com.renrador.smandroid.data.preferences.Preferences;
import com.renrador.smandroid.ui.activity.AbstractBaseActivity;

public class CalendarUtils {

	private static final boolean CALENDAR_API = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

	@SuppressLint({ "InlinedApi", "NewApi" })
	private static Uri getEventUri() {
		// Below API 8 the older calendar authority is used; up to API 13 the com.android.calendar
		// URI is written out; from API 14 CalendarContract supplies it.
		return Build.VERSION.SDK_INT < 8 ? 
				Uri.parse("content://calendar/events") : 
					!CALENDAR_API ? 
							Uri.parse("content://com.android.calendar/events") : 
								CalendarContract.Events.CONTENT_URI;
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	private static Uri getCalendarUri() {
		return Build.VERSION.SDK_INT < 8 ? 
				Uri.parse("content://calendar/calendars") : 
					!CALENDAR_API ? 
							Uri.parse("content://com.android.calendar/calendars") : 
								CalendarContract.Calendars.CONTENT_URI;
	}

	@SuppressLint("NewApi")
	public static void addToCalendar(final AbstractBaseActivity activity, final SMEvent event, final Delegate<String> delegate) {

		final Uri eventsUri = getEventUri();
		
		final ContentResolver cr = activity.getContentResolver();
		// Only the id column is read, and the first row decides which calendar receives the event.
		// A null cursor and an empty result both end in failure.
		final Cursor cursor = cr.query(getCalendarUri(), new String[] { CALENDAR_API ? CalendarContract.Calendars._ID : "_id" }, null, null, null);
		if (cursor == null) {
			delegate.failure(new Exception("No calendar found"));
			return;
		}

		Integer calendarId = null;
		if (cursor.moveToFirst()) {
			calendarId = cursor.getInt(0);
		}
		cursor.close();

		if(calendarId == null){
			cursor.close();
			delegate.failure(new Exception("No calendar found"));
		}else{

			// EVENT HAS BEEN ADDED TO CALENDAR POSIBLEMENT DELETE IT
			String calendarEventId = Preferences.getString(String.format("HSAPP_CAL_EVENT:%s", event.getId()), null);
			// The key is built from the event id. Its value must be the numeric id saved by the
			// insert branch, since Long.parseLong throws otherwise. Success is reported whatever
			// delete returns.
			if(calendarEventId != null) {

				// DELETE EVENT from calendar
				Uri deleteUri = ContentUris.withAppendedId(eventsUri, Long.parseLong(calendarEventId));
				activity.getContentResolver().delete(deleteUri, null, null);  

				// UNSET calendar event id
				Preferences.putString(String.format("HSAPP_CAL_EVENT:%s", event.getId()), null);
				delegate.success(null);
			}else{

				final ContentValues contentEvent = new ContentValues();
				
				// SET EVENT PROPERTIES TO BIND WITH CALENDAR					
				contentEvent.put((CALENDAR_API ? Events.CALENDAR_ID : "calendar_id"), calendarId);
				contentEvent.put((CALENDAR_API ? Events.TITLE : "title"), event.getName());
				contentEvent.put((CALENDAR_API ? Events.DESCRIPTION : "description"), event.getDescription());
				contentEvent.put((CALENDAR_API ? Events.EVENT_LOCATION : "eventLocation"), event.getAddress());
				contentEvent.put((CALENDAR_API ? Events.DTSTART : "dtstart"), event.getStartDate().getTime());
				contentEvent.put((CALENDAR_API ? Events.DTEND : "dtend"), event.getEndDate().getTime());
				contentEvent.put((CALENDAR_API ? Events.EVENT_TIMEZONE : "eventTimezone"), DateUtils.SERVER_TIME_ZONE_ID);
				contentEvent.put((CALENDAR_API ? Events.HAS_ALARM : "hasAlarm"), 1);
				if(CALENDAR_API){contentEvent.put(Events.AVAILABILITY, Events.AVAILABILITY_BUSY);}

				// Insert the data
				Uri uri = cr.insert(eventsUri, contentEvent);

				// The new event's id is the last segment of the returned URI. Storing it is what
				// makes the next call for this event delete instead of insert.
				if(uri!=null){
					String lastPathSegment = uri.getLastPathSegment();
					// Get event ID to use later to unset calendar of the event
					Preferences.putString(String.format("HSAPP_CAL_EVENT:%s", event.getId()), lastPathSegment);

					delegate.success(lastPathSegment);
				}else{
					delegate.failure(new Exception("Failed to add event to calendar."));
				}
			}
		}
	}
}
