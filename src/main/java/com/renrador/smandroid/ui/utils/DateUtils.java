/*
 * Date helpers for the UI: formatting in GMT with a UK locale, parsing the two server date
 * patterns, fetching the server's current time, and building conference date ranges. Many display
 * methods first shift a Date by a zone's offset and then format it in GMT, so the printed fields
 * show that zone's wall clock. ElapsedTimeCountDown refreshes a TextView with the time elapsed
 * since a start date.
 */
package com.renrador.smandroid.ui.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.renrador.smandroid.R;
import com.renrador.smandroid.SMAndroid;
import com.renrador.smandroid.data.delegate.Delegate;
import com.renrador.smandroid.data.request.APIRequest;
import com.renrador.smandroid.data.request.RequestService;
import com.renrador.smandroid.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class DateUtils {
	public static final String SERVER_TIME_ZONE_ID = "GMT";

	public static final String SERVER_DATE_PATTERN = "yyyyMMdd'T'HH:mm:ss";
	public static final String SECONDARY_SERVER_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

	private static final Locale LOCALE = Locale.UK;

	public static class ElapsedTimeCountDown extends CountDownTimer {

		Date startDate;
		TextView textView;

		public ElapsedTimeCountDown(Date startDate, TextView textView) {
			// The timer runs for TimeUtils.getRemaining of the instant 36,000,000 ms (10 hours)
			// after startDate and ticks every second. onFinish then shows the text_stream string.
			super(TimeUtils.getRemaining(startDate.getTime() + 36000000), 1000);
			this.startDate = startDate;
			this.textView = textView;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			long rest = TimeUtils.getElapsed(startDate);
			String text;

			// Each unit is split off and the remainder kept. For example, 3,725,000 ms gives 1 h,
			// leaving 125,000 ms, which gives 2 min, leaving 5,000 ms, which gives 5 s, shown as
			// 01:02:05. Leading zero units are dropped, so 65,000 ms shows as 01:05.
			long h = TimeUnit.MILLISECONDS.toHours(rest);
			rest %= 3600000;
			long m = TimeUnit.MILLISECONDS.toMinutes(rest);
			rest %= 60000;
			long s = TimeUnit.MILLISECONDS.toSeconds(rest);

			if (h > 0) {
				text = String.format(LOCALE, "%02d:%02d:%02d", h, m, s);
			} else if (m > 0) {
				text = String.format(LOCALE, "%02d:%02d", m, s);
			} else {
				text = String.format(LOCALE, "%02d", s);
			}

			textView.setText(text);
		}

		@Override
		public void onFinish() {
			textView.setText(R.string.text_stream);
		}
	}

	/**
	 * The result is a different instant: the device zone's offset at that moment is added, so when
	 * format prints it in GMT it shows local wall time. With an offset of +2 h, 10:00 GMT becomes
	 * a Date that prints 12:00.
	 */
	public static Date getLocalDateTime(Date dateGMT) {

		TimeZone userTZ = TimeZone.getDefault();

		Date userDate = org.apache.commons.lang3.time.DateUtils.addMilliseconds(dateGMT, userTZ.getOffset(dateGMT.getTime())); 

		return userDate;
	}

	/**
	 * Converts a Date to a capitalized relative time string, or "just now"
	 * for dates less than a minute ago or in the future.
	 */
	public static CharSequence toString(Date date) {
		long time = date.getTime();
		long minute = android.text.format.DateUtils.MINUTE_IN_MILLIS;
		long now = new Date().getTime();

		String timeSpan;
		
		// Only dates at least a minute in the past get a relative span. Future dates and the last
		// minute read as just now, with a literal fallback when no application is available.
		if (time <= now && now - time >= minute) {
			timeSpan = android.text.format.DateUtils.getRelativeTimeSpanString(time).toString();
		} else {
			if(SMAndroid.getApplication()!=null){
				timeSpan = SMAndroid.getApplication().getResources().getString(R.string.text_just_now);
			}else{
				timeSpan = "Just now";
			}
		}

		return StringUtils.capitalize(timeSpan);
	}

	public static String toServerString(Date dateStart) {
		SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_PATTERN, LOCALE);
		format.setTimeZone(TimeZone.getTimeZone(SERVER_TIME_ZONE_ID));
		return format.format(dateStart);
	}

	public static String getWeekDayAndDay(Date date, String timeZoneId) {
		SimpleDateFormat sdf = new SimpleDateFormat("EEE dd", LOCALE);

		if (StringUtils.isNotBlank(timeZoneId)) {
			sdf.setTimeZone(TimeZone.getTimeZone(timeZoneId));
		}

		return sdf.format(date);
	}

	public static String getWeekDayIfClose(Date date) {
		// Any date before one week from now, past dates included, shows its full weekday name.
		// Later dates show the abbreviated weekday, day and month.
		return date.before(org.apache.commons.lang3.time.DateUtils.addWeeks(new Date(), 1)) ? 
				format("EEEE", date) : 
					format("EEE dd MMM", date);
	}

	public static String getFullWeekDayAndDate(Date date) {
		return format("EEEE, MMM dd", date);
	}

	public static String getLiveDate(Date date) {
		return format("dd/MM", getLocalDateTime(date));
	}

	public static String getLiveTime(Date date) {
		return format("HH:mm", getLocalDateTime(date));
	}

	public static String getTimeWithNowText(Date dateStart, Date dateEnd) {
		Date now = new Date();
		String hours = format("HH:mm", getLocalDateTime(dateStart));
		if (now.after(dateStart) && now.before(dateEnd)) {
			hours = String.format("%s\n%s", hours, SMAndroid.getApplication().getResources().getString(R.string.text_now));
		}
		return hours;
	}

	/**
	 * Every pattern is formatted in GMT rather than the device zone. Callers that want local
	 * fields pass dates already shifted by getLocalDateTime or a zone offset.
	 */
	public static String format(String f, Date d) {
		SimpleDateFormat sdf = new SimpleDateFormat(f, LOCALE);
		sdf.setTimeZone(TimeZone.getTimeZone(SERVER_TIME_ZONE_ID));
		return sdf.format(d);
	}

	public static boolean isInPast(Date date) {
		return (date != null && date.before(new Date()));
	}

	public static boolean isInFuture(Date date) {
		return (date != null && date.after(new Date()));
	}

	/**
	 * Calls the server to get the server date-time. The API returns the date in server format already, so no conversion needed.
	 */
	public static void getGmtTime(Activity activity, Delegate<String> delegate) {
		// The request's result string reaches the delegate, and AlarmUtils parses it with
		// parseServerDate.
		APIRequest call = new APIRequest("gmt");
		call.addDelegate(delegate);
		RequestService.getInstance().start(call, activity);
	}

	@SuppressLint("SimpleDateFormat")
	public static Date parseServerDate(String dateString) throws ParseException {
		// Uses the default locale, unlike the formatters above, and reads the fields as GMT.
		SimpleDateFormat isoFormat = new SimpleDateFormat(DateUtils.SERVER_DATE_PATTERN);
		isoFormat.setTimeZone(TimeZone.getTimeZone(DateUtils.SERVER_TIME_ZONE_ID));
		return isoFormat.parse(dateString);
	}

	@SuppressLint("SimpleDateFormat")
	public static Date parseSecondaryServerDate(String dateString) throws ParseException {
		SimpleDateFormat isoFormat = new SimpleDateFormat(DateUtils.SECONDARY_SERVER_DATE_PATTERN);
		isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return isoFormat.parse(dateString);
	}

	public static Date clearTime(Date parsedDate) {
		// Truncation uses a Calendar in the device's default zone, so the result is midnight on
		// the device.
		return org.apache.commons.lang3.time.DateUtils.truncate(parsedDate, java.util.Calendar.DAY_OF_MONTH);
	}

	/**
	 *
	 * @param startDateGMT - the GMT date of the event Start point.
	 * @param endDateGMT - the GMT date of the event End point.
	 * @param timeZoneId - the timezone of the event.
	 */
	public static CharSequence getHomeEventListConferenceDate(Date startDateGMT, Date endDateGMT, String timeZoneId) {

		TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
		Date eventStartDate = org.apache.commons.lang3.time.DateUtils.addMilliseconds(startDateGMT, (timeZone == null) ? 0 : timeZone.getOffset(startDateGMT.getTime()));
		// Both ends are shifted by the zone's offset at the start instant, so the difference
		// between them equals the original span.
		Date eventEndDate = org.apache.commons.lang3.time.DateUtils.addMilliseconds(endDateGMT, (timeZone == null) ? 0 : timeZone.getOffset(startDateGMT.getTime()));
		
		String text;

		// 1) SINGLE DAY EVENT

		if(eventEndDate.getTime() - eventStartDate.getTime() <= android.text.format.DateUtils.DAY_IN_MILLIS){

			// A span within 1000 ms of a full day (86,399,000 to 86,400,000 ms) counts as all-day
			// and shows only the date. Shorter spans also show the start time.
			if((android.text.format.DateUtils.DAY_IN_MILLIS - (eventEndDate.getTime() - eventStartDate.getTime())) <= 1000) {

				// Single day event - show single date
				text = format("EEE dd MMM yyyy", eventStartDate);

			}else{

				// Single day event - show start date and time (tz), plus start time (user) when it differs

				StringBuffer sb = new StringBuffer(format("EEE dd MMM yyyy h:mm a", eventStartDate));

				TimeZone userTZ = TimeZone.getDefault();

				// Start date shifted to the user's timezone
				Date userStartDate = org.apache.commons.lang3.time.DateUtils.addMilliseconds(startDateGMT, userTZ.getOffset(startDateGMT.getTime())); 

				// The two Dates differ only when the user's offset differs from the event zone's
				// offset at that instant. In that case the user's start time is appended. For
				// example, a 9:00 event for a user one hour ahead appends 10AM inside
				// text_time_your_hour; minutes are dropped on whole hours.
				boolean showUserDate = !eventStartDate.equals(userStartDate);

				if (showUserDate){

					sb.append(" "); // separator before the user's time
					SimpleDateFormat sdf;
					
					if (!"00".equals(format("mm", userStartDate))) {
						sdf = new SimpleDateFormat("h:mma", LOCALE);
					} else {
						sdf = new SimpleDateFormat("ha", LOCALE);
					}

					// When getting time with this method we are using server time Zone
					sdf.setTimeZone(TimeZone.getTimeZone(SERVER_TIME_ZONE_ID));
					sb.append(SMAndroid.getApplication().getString(R.string.text_time_your_hour, sdf.format(userStartDate)));
				}

				text = sb.toString();
			}

		} else {

			// Same month is tested on both month and year. In that case the start prints only its
			// day, giving for example 3 - 5 followed by the end's month and year. When the months
			// differ, the start's month is printed as well.
			if(org.apache.commons.lang3.time.DateUtils.truncatedEquals(eventStartDate, eventEndDate, java.util.Calendar.MONTH)){
				// Multi day event within same month - show first date without month nor year
				text = String.format("%s - %s", 
						format("d", eventStartDate), 
						format("d MMM yyyy", eventEndDate));
			}else{
				// Multi day event within different months - show second date with different month (no year)
				text = String.format("%s - %s", format("d MMM", eventStartDate), format("d MMM yyyy", eventEndDate));
			}
		}

		return text;
	}
}
