/*
 * Models the channel schedule. The schedule holds channels, each with scheduled items and filler
 * entries. Public getters never return the stored lists directly. They build filtered copies:
 * items within a time window around now, and channels that are visible and have an item in that
 * window. ChannelItem's natural order drives both the item sorting and the channel ranking, and
 * getHomeChannel picks the top-ranked channel. The two-minute grace constants widen the playable
 * windows.
 */
package com.renrador.smandroid.data.dom.conf;

import android.os.Build;

import com.renrador.smandroid.SMAndroidConstants;
import com.renrador.smandroid.data.dom.SMJson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

public class SMChannelSchedule extends SMJson {

	private static final long serialVersionUID = 2457194004298460386L;
	/**
	 * Raw channel list; getChannelList and getById apply the visibility rules when reading it.
	 */
	private List<Channel> channelList = new ArrayList<Channel>();

	public static class Channel extends SMJson {
	
		private static final long serialVersionUID = 7391238267339479778L;
		public Long channelId;
		public String name;
		public String image;
		private String platformId;
		private String platformIdAndroid;
		/** only < Android SDK 11 will get it : this 2x scaled video should work on older s.o. */
		private String platformIdAndroid2x;
		public String sourceType;
		public Boolean show;
		public Boolean vod;
		public Long weight;
		
		/**
		 * Raw items; getSchedule returns a filtered, sorted copy, while getNextItem sorts every
		 * raw item.
		 */
		private List<ChannelItem> schedule = new ArrayList<ChannelItem>();

		public static class Filler extends SMJson {
			
			private static final long serialVersionUID = 4725677645603409501L;
			public Long channelFillerId;
			public String message;
			public String title;
			public String subtitle;
			public String thumb;
		}
		
		/**
		 * Ordered by start date, with weight as the tie-breaker when neither item has a start
		 * date; see compareTo.
		 */
		public static class ChannelItem extends SMJson implements Comparable<ChannelItem> {
			
			private static final long serialVersionUID = 9096267598120510153L;
			public Long channelItemId;
			public String title;
			public String subtitle;
			private String platformId;
			private String platformIdAndroid;		
			/** only < Android SDK 11 will get it : this 2x scaled video should work on older s.o. */
			private String platformIdAndroid2x;
			
			public Boolean repeat;
			public Date startDate;
			public Date endDate;
			
			/**
			 * The SDK level chooses the candidate: platformIdAndroid on SDK 11 or later,
			 * platformIdAndroid2x below that. A blank candidate falls back to platformId. Example:
			 * SDK 21 with a blank Android id returns platformId.
			 */
			public String getPlatformId() {
				
				String pId = platformId;
				if (Build.VERSION.SDK_INT >= 11) {
					pId = platformIdAndroid;
				} else {
					pId = platformIdAndroid2x;
				}
				
				if (!StringUtils.isNotBlank(pId)) {
					pId = this.platformId;
				};
				
				return pId;					
			}
			
			public Long weight;
			
			/**
			 * Items with a start date sort by it, ascending, and come before undated items. Among
			 * undated items, those with no weight come first, then weights ascending. Example:
			 * undated weights null, 3, 1 sort as null, 1, 3.
			 */
			@Override
			public int compareTo(ChannelItem another) {
				
				int compareResult = 0;
				
				if (this.startDate != null) {
					if (another.startDate != null) {
						compareResult = this.startDate.compareTo(another.startDate);
					} else {
						compareResult = -1;
					}
				} else if (another.startDate != null) {
					compareResult = 1;
				} else {
					if (this.weight != null) {
						if (another.weight != null) {
							compareResult = this.weight.compareTo(another.weight);
						} else {
							compareResult = 1;						
						}						
					} else {
						compareResult = another.weight != null ? -1 : 0;
					}
				}

				return compareResult;
			}
			
			/**
			 * True only after startDate and before endDate plus GRACE_TIME_END_MINUTES; a null
			 * date gives false.
			 */
			public boolean isOnAir() {
				
				Date now = new Date();
				
				return startDate != null && now.after(startDate) && endDate != null && now.before(DateUtils.addMinutes(endDate, GRACE_TIME_END_MINUTES));
			}

			/**
			 * Like isOnAir, but the window opens GRACE_TIME_START_MINUTES before startDate. An
			 * item starting at 10:00 and ending at 11:00 can play from 09:58 to 11:02.
			 */
			public boolean canPlay() {
				
				Date now = new Date();
				
				return startDate != null && now.after(DateUtils.addMinutes(startDate, -GRACE_TIME_START_MINUTES)) && endDate != null && now.before(DateUtils.addMinutes(endDate, GRACE_TIME_END_MINUTES));
			}

			/**
			 * A null startDate counts as not future.
			 */
			public boolean isFuture() {
				
				Date now = new Date();

				return startDate != null && now.before(startDate);
			}
			
		}

		/**
		 * Precedence here differs from ChannelItem. The 2x id is used only when it is non-blank
		 * and the SDK is below 11, then the non-blank Android id, otherwise platformId.
		 */
		public String getPlatformId() {
			
			String sId = platformId;
			
			if (StringUtils.isNotBlank(platformIdAndroid2x) && Build.VERSION.SDK_INT < 11) {
				
				/* only < Android SDK 11 will get it : this 2x scaled video should work on older s.o. */
				sId = platformIdAndroid2x;
				
			} else if (StringUtils.isNotBlank(platformIdAndroid)) {
				
				sId = platformIdAndroid;
				
			}
			
			return sId;

		}
		
		
		/**
		 * Returns the earliest item of the filtered schedule, or null when no item falls inside
		 * the window. Each getSchedule call rebuilds the list.
		 */
		public ChannelItem getMainShow() {

			return !getSchedule().isEmpty() ? getSchedule().iterator().next() : null;			
		}


		
		public List<Filler> getFillers() {
			return fillers;
		}

		
		/**
		 * Public, so it can be replaced, including with null, which getRandomFiller tolerates.
		 */
		public List<Filler> fillers = new ArrayList<Filler>();
		
		
		/**
		 * Returns null for a null or empty list, the single entry for one filler, and otherwise an
		 * entry chosen by a uniform random index.
		 */
		public Filler getRandomFiller() {
			
			Filler f = null;
			List<Filler> fillerList = getFillers();
			if (fillerList != null && !fillerList.isEmpty()) {
				int maxFiller = fillerList.size();
				if (maxFiller < 2) {
					f = fillerList.get(0);
				} else {
					Random random = new Random();
					int rID = random.nextInt(maxFiller);
					f = fillerList.get(rID);
				}
			}
			
			return f;
		}
		
		

		/**
		 * Sorts all raw items, not the windowed schedule. It returns the first item whose endDate
		 * is after now minus GRACE_TIME_END_MINUTES, matching the end bound of canPlay.
		 */
		public ChannelItem getNextItem() {
			
			List<ChannelItem> allChannelItems = new ArrayList<ChannelItem>();
			allChannelItems.addAll(schedule);
			
			Collections.sort(allChannelItems);
			
			Date maxCanPlayDate = DateUtils.addMinutes(new Date(), - GRACE_TIME_END_MINUTES);
			
			for (ChannelItem citem : allChannelItems) {
				if (citem.endDate != null && citem.endDate.after(maxCanPlayDate)) {
					return citem;
				}
			}
			return null;			
		}


		/**
		 * Keeps items that end after now minus GRACE_TIME_START_MILLIS and start within the next
		 * 14 days. A non-null item with a null date throws NullPointerException here.
		 */
		public List<ChannelItem> getSchedule() {
			
			List<ChannelItem> todaySchedule = new ArrayList<ChannelItem>();
								
			/* filter only new channel items */			
			Date oldDate = new Date();
			oldDate.setTime(oldDate.getTime() - GRACE_TIME_START_MILLIS);
			Date futureDate = new Date();
			futureDate.setTime(futureDate.getTime() + 14 * DateUtils.MILLIS_PER_DAY);

			for (ChannelItem citem : schedule) { 
				if (citem != null && citem.endDate.after(oldDate) && citem.startDate.before(futureDate)) {
					todaySchedule.add(citem);
				}
			}
			
			Collections.sort(todaySchedule);

			return todaySchedule;
		}


		
	}
	
	public SMChannelSchedule() {
	}
	
	/**
	 * A channel is visible when it is non-null, has a main show, and its show flag is not false
	 * (null counts as shown) or STAFF_MODE is on. Returns a new list.
	 */
	public List<Channel> getChannelList() {
		
		List<Channel> visibleChannels = new ArrayList<Channel>();

		for (Channel channel : channelList) {
			if (channel != null && (BooleanUtils.isNotFalse(channel.show) || SMAndroidConstants.STAFF_MODE) && channel.getMainShow() != null) {
				visibleChannels.add(channel);
			}
		}

		return visibleChannels;

	}
	
	/**
	 * Grace windows, in minutes and milliseconds, used by canPlay, isOnAir, getNextItem and
	 * getSchedule.
	 */
	public static final int GRACE_TIME_START_MINUTES = 2;
	public static final long GRACE_TIME_START_MILLIS = GRACE_TIME_START_MINUTES * DateUtils.MILLIS_PER_MINUTE;
	public static final int GRACE_TIME_END_MINUTES = 2;
	public static final long GRACE_TIME_END_MILLIS = GRACE_TIME_END_MINUTES * DateUtils.MILLIS_PER_MINUTE;
	
	/**
	 * Applies the same show and STAFF_MODE check as getChannelList but does not require a main
	 * show. channelId is unboxed to compare values.
	 */
	public Channel getById(long channelId) {

		for (Channel channel : channelList) {
			if (channel != null && (BooleanUtils.isNotFalse(channel.show) || SMAndroidConstants.STAFF_MODE) && channel.channelId == channelId) {
				return channel;
			}
		}

		return null;

	}
	
	

	
	/**
	 * Sorts the visible channels by their first windowed item in ChannelItem order. If only one
	 * side has an item, the channel without one sorts first. getChannelList already requires a
	 * main show, so this fallback matters only if the window moves between calls.
	 */
	public List<Channel> getChannelListOrderByDate() {
		
		List<Channel> allChannelList = getChannelList();  
		
		Comparator<Channel> dateComparator = new  Comparator<Channel>() {

			@Override
			public int compare(Channel lhs, Channel rhs) {
				
				int compareResult = 0;
				
				Channel.ChannelItem mainShowLhs = null;
				Channel.ChannelItem mainShowRhs = null;
				
				if (!lhs.getSchedule().isEmpty())
					mainShowLhs = lhs.getSchedule().get(0);
				if (!rhs.getSchedule().isEmpty())
					mainShowRhs = rhs.getSchedule().get(0);
				
				if (mainShowLhs != null && mainShowRhs != null) {
					compareResult = mainShowLhs.compareTo(mainShowRhs);
				} else if (mainShowLhs != null){
					compareResult = 1;
				} else if (mainShowRhs != null){
					compareResult = -1;
				}				
				
				return compareResult;

			}
	    };
	    
		Collections.sort(allChannelList, dateComparator);

	    return allChannelList;
	}
	
	
	/**
	 * Returns the channel whose earliest windowed item ranks first, or null when no channel is
	 * visible.
	 */
	public Channel getHomeChannel() {

		List<Channel> allChannelList = getChannelListOrderByDate();
		
		if (allChannelList != null) {
			Iterator<Channel> itr = allChannelList.iterator();
			
			if (itr.hasNext()) {
				
				return itr.next();
				
			}
		}

		return null;
	}
}
