/*
 * Holds one event as read from its resource payload, with nested parts for the list entry, the
 * home and article publish windows, registration, schedule, speakers and maps. Nearly all fields
 * have only getters; the exceptions are the speakers' author list and each schedule item's id.
 * Publish window bounds stay as text and are parsed on request in the event's own time zone, so
 * the event must be passed to the window's date getters. Comma-separated id strings are split into
 * lists on each call, and the map images double as the image set for the viewer.
 */
package com.renrador.smandroid.data.dom.resource;

import com.renrador.smandroid.data.dom.article.ISMArticleImageSet;
import com.renrador.smandroid.data.dom.article.SMArticleImage;
import com.renrador.smandroid.data.dom.conf.SMAuthor;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

/**
 * An event, the payload of an EVENT resource (resource id = event id). Its map images make it an
 * image set for the image viewer.
 */
public class SMEvent implements ISMArticleImageSet {

    /**
     * Fixed so serialized copies keep reading while fields are added; each nested class keeps its
     * own.
     */
    private static final long serialVersionUID = 2093866102781962711L;

    /** Pattern of the publish window bounds, read in the event's time zone. */
    private static final String PUBLISH_DATE_PATTERN = "yyyyMMdd'T'HH:mm:ss";

    /**
     * Kind of banner video that goes with bannerVideoPlatformId.
     */
    public enum VideoType {
        YOUTUBE, VIMEO, URL
    }

    private Long id;
    private String name;
    private String description;
    private String address;
    private String latLong;
    /**
     * Unlike the publish window bounds, the start and end are held as Date values and are not
     * parsed here.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Zone id that toDate reads the publish window bounds in; when it is null or blank, GMT is
     * used instead.
     */
    private String timeZone;
    private String bannerImageUrl;
    private String bannerVideoPlatformId;
    private VideoType bannerVideoPlatformType;
    private String streamUrl;
    private Catalog catalog;
    private Home home;
    private Article article;
    private Payments payments;
    private Schedule schedule;
    private Speakers speakers;
    /**
     * Returned as is by getImages and getMapImageList, so it is null when the event has no maps
     * and any change a caller makes reaches this event.
     */
    private ArrayList<MapImage> mapImageList;

    @Override
    public List<? extends SMArticleImage> getImages() {
        return mapImageList;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAddress() {
        return address;
    }

    public String getLatLong() {
        return latLong;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public String getBannerVideoPlatformId() {
        return bannerVideoPlatformId;
    }

    public VideoType getBannerVideoPlatformType() {
        return bannerVideoPlatformType;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public Catalog getCatalog() {
        return catalog;
    }

    public Home getHome() {
        return home;
    }

    public Article getArticle() {
        return article;
    }

    public Payments getPayments() {
        return payments;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public Speakers getSpeakers() {
        return speakers;
    }

    public ArrayList<MapImage> getMapImageList() {
        return mapImageList;
    }

    @Override
    public String toString() {
        return "SMEvent [id=" + id + ", name=" + name + "]";
    }

    /** How the event shows in the event list, with its filter and location ids ("1,2"). */
    public static class Catalog implements Serializable {
        private static final long serialVersionUID = -5410334286440431366L;
        private String name;
        private String location;
        private String imageUrl;
        private String moreInfoUrl;
        private Double radiusKm;
        /**
         * Comma-separated ids, split into a list by getFilterIdsList; locationIds works the same
         * way.
         */
        private String filterIds;
        private String locationIds;

        public String getName() {
            return name;
        }

        public String getLocation() {
            return location;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getMoreInfoUrl() {
            return moreInfoUrl;
        }

        public Double getRadiusKm() {
            return radiusKm;
        }

        /**
         * A new list on every call: "1,2" gives ["1","2"], and null gives an empty list.
         */
        public List<String> getFilterIdsList() {
            return toList(filterIds);
        }

        public List<String> getLocationIdsList() {
            return toList(locationIds);
        }
    }

    /**
     * A publish window: its bounds are "yyyyMMdd'T'HH:mm:ss" texts in the event's time zone (GMT
     * when the event has none), with the range within which the event is shown.
     */
    public static class Publication implements Serializable {
        private static final long serialVersionUID = 4203466014377458372L;
        private String publishStart;
        private String publishEnd;
        private Double radiusKm;

        public String getPublishStart() {
            return publishStart;
        }

        public String getPublishEnd() {
            return publishEnd;
        }

        public Double getRadiusKm() {
            return radiusKm;
        }

        /**
         * Uses event's time zone, so event must not be null even when publishStart is set; a
         * missing or unparsable bound gives null.
         */
        public Date getPublishStartDate(SMEvent event) {
            return toDate(publishStart, event);
        }

        public Date getPublishEndDate(SMEvent event) {
            return toDate(publishEnd, event);
        }
    }

    /** The event as the home event, above the event list. */
    public static class Home extends Publication {
        private static final long serialVersionUID = -2911563011406458215L;
        private String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }
    }

    /** The event as an EVENT article of its stream. */
    public static class Article extends Publication {
        private static final long serialVersionUID = 8539710271935617310L;
        private String paymentTitle;

        public String getPaymentTitle() {
            return paymentTitle;
        }
    }

    /** Registration: a Bolt or http connection string and the page title. */
    public static class Payments implements Serializable {
        private static final long serialVersionUID = -7315066430446393862L;
        private String connectionString;
        private String title;

        public String getConnectionString() {
            return connectionString;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class Schedule implements Serializable {
        private static final long serialVersionUID = 6960124811935404322L;
        private String imageUrl;
        private String highlightColour;
        private ArrayList<ScheduleItem> scheduleItems;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getHighlightColour() {
            return highlightColour;
        }

        public ArrayList<ScheduleItem> getScheduleItems() {
            return scheduleItems;
        }

        public static class ScheduleItem implements Serializable {
            private static final long serialVersionUID = -1150452353207432826L;
            /**
             * A primitive, so it is 0 until a value is read in or setId is called.
             */
            private long id;
            private String title;
            private String subtitle;
            private String location;
            private String speakers;
            private String description;
            private Date dateStart;
            private Date dateEnd;

            public long getId() {
                return id;
            }

            public void setId(long id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public String getSubtitle() {
                return subtitle;
            }

            public String getLocation() {
                return location;
            }

            public String getSpeakers() {
                return speakers;
            }

            public String getDescription() {
                return description;
            }

            public Date getDateStart() {
                return dateStart;
            }

            public Date getDateEnd() {
                return dateEnd;
            }
        }
    }

    /** The speakers' author ids; the decoder fills the author list from them. */
    public static class Speakers implements Serializable {
        private static final long serialVersionUID = -4013893410839536521L;
        private String title;
        private ArrayList<String> idList;
        /**
         * Null until setAuthorList is called.
         */
        private List<SMAuthor> authorList;

        public String getTitle() {
            return title;
        }

        public List<String> getIdList() {
            return idList;
        }

        public List<SMAuthor> getAuthorList() {
            return authorList;
        }

        public void setAuthorList(List<SMAuthor> authorList) {
            this.authorList = authorList;
        }
    }

    /** One map of the event, shown in the image viewer under its page title. */
    public static class MapImage extends SMArticleImage {
        private static final long serialVersionUID = -6617700045591624553L;
        private String pageTitle;

        public String getPageTitle() {
            return pageTitle;
        }
    }

    /**
     * StringUtils.split drops empty tokens, so "1,,2" gives ["1","2"] and "" gives an empty list.
     * A non-null input comes back from Arrays.asList as a fixed-size list, so adding to it fails,
     * while the null case gives a growable ArrayList.
     */
    private static List<String> toList(String ids) {
        return (ids == null) ? new ArrayList<String>() : Arrays.asList(StringUtils.split(ids, ","));
    }

    /**
     * Returns null both for missing text and for text that does not parse, so callers cannot tell
     * the two apart.
     */
    private static Date toDate(String text, SMEvent event) {
        if (text == null) {
            return null;
        }
        // A new format on each call, so no instance is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat(PUBLISH_DATE_PATTERN, Locale.ENGLISH);
        // A null or blank zone becomes "GMT"; TimeZone.getTimeZone also gives GMT for an id it
        // does not know. So "yyyyMMdd'T'HH:mm:ss" text is read as local wall-clock time in that
        // zone.
        format.setTimeZone(TimeZone.getTimeZone(StringUtils.defaultIfBlank(event.getTimeZone(), "GMT")));
        try {
            // The format is lenient by default, so an out-of-range field such as month 13 rolls
            // over into the next year instead of failing. Text after a full match is ignored.
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
