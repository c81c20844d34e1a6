/*
 * Plain Serializable data holders for app settings: a top-level object with a schedule URL, a
 * conferences block and a locations block that nests regions, each of which nests locations. Above
 * SMLocation the classes have getters only. Regions and locations order themselves by their
 * Integer order field. The two *Sorted getters sort the held list in place, so the plain getters
 * return that sorted order afterwards. A region's event filters are built from comma-separated
 * strings, with staging filters added in staff mode.
 */
package com.renrador.smandroid.data.dom.conf;

import com.renrador.smandroid.SMAndroidConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class SMSettings implements Serializable{
    /**
     * Fixed id so Java serialization still accepts instances written before compatible class
     * changes; changing it makes earlier serialized data unreadable.
     */
    private static final long serialVersionUID = -7552125469786425177L;
    private String channelScheduleURL;
    private SMConferences conferences;
    private SMLocations locations;
    public String getChannelScheduleURL() {
        return channelScheduleURL;
    }

    public SMLocations getLocations() {
        return locations;
    }
    public SMConferences getConferences() {
        return conferences;
    }

    /**
     * Conference section of the settings; only the three fields below are declared here, and
     * anything else comes from AbstractBaseConfig.
     */
    public static class SMConferences extends AbstractBaseConfig {
        private static final long serialVersionUID = -5767258839722654027L;
        private String title;
        private String imageURL;
        private String introText;

        public String getTitle() {
            return title;
        }

        public String getImageURL() {
            return imageURL;
        }

        public String getIntroText() {
            return introText;
        }
    }


    /**
     * Locations section: section-wide defaults (default tab, collected label, stream ids) next to
     * the list of regions. Each region has its own defaultTab, collectedLabel and streamIds
     * fields, and nothing here merges the two levels.
     */
    public static class SMLocations implements Serializable{

        private static final long serialVersionUID = 5691855321722001426L;
        private String imageURL;
        private String globalGivingURL;
        private String intro;
        private SMRegion.SMDefaultTab defaultTab;
        private String collectedLabel;
        private String conferencesLabel;
        private String streamIds;
        private ArrayList<SMRegion> regions;

        public String getImageURL() {
            return imageURL;
        }

        public String getIntro() {
            return intro;
        }

        public String getGlobalGivingURL() {
            return globalGivingURL;
        }

        public SMRegion.SMDefaultTab getDefaultTab() {
            return defaultTab;
        }

        public String getCollectedLabel() {
            return collectedLabel;
        }

        public String getConferencesLabel() {
            return conferencesLabel;
        }

        public String getStreamIds() {return streamIds; }

        public ArrayList<SMRegion> getRegions() {
            return regions;
        }

        /**
         * Sorts the regions field itself by SMRegion.compareTo and returns that same list, so
         * later getRegions() calls also see the sorted order. Throws NullPointerException if
         * regions is null or any region's order is null. Example: orders 3, 1, 2 become 1, 2, 3.
         * Collections.sort is stable, so regions with equal order keep their relative positions.
         */
        public ArrayList<SMRegion> getRegionsSorted() {
            Collections.sort(regions);
            return regions;
        }

        /**
         * One region: identity, display order, its own stream ids and tab/label settings, event
         * source URLs for normal and staging use, raw filter strings, and the locations inside it.
         * Ordering uses order alone, so two regions with equal order compare as 0 even when their
         * ids differ.
         */
        public static class SMRegion implements Comparable<SMRegion>, Serializable{
            private static final long serialVersionUID = -5852182737710406929L;

            /**
             * Allowed values for defaultTab, used both on SMLocations and on each region.
             */
            public enum SMDefaultTab{
                COLLECTED,
                LOCAL
            }

            private String id;
            private String name;
            private Integer order;
            private String streamIds;
            private SMDefaultTab defaultTab;
            private String collectedLabel;
            private String eventSourceUrl;
            private String eventSourceUrlStaging;
            private String eventFilters;
            private String eventFiltersStaging;

            private ArrayList<SMLocation> locations;

            public String getId() {
                return id;
            }
            public String getName() {
                return name;
            }
            public Integer getOrder() {
                return order;
            }
            public String getStreamIds() {
                return streamIds;
            }
            public SMDefaultTab getDefaultTab() { return defaultTab; }
            public String getCollectedLabel() { return collectedLabel; }
            public String getEventSourceUrl() {
                return eventSourceUrl;
            }
            public String getEventSourceUrlStaging() {
                return eventSourceUrlStaging;
            }
            /**
             * Builds a fresh array on each call from the comma-separated eventFilters.
             * StringUtils.split drops empty tokens, keeps surrounding spaces, and returns null for
             * a null string. In STAFF_MODE the staging filters are appended; ArrayUtils.addAll
             * treats a null side as empty and returns null only when both sides are null. Example:
             * eventFilters "a,b" and eventFiltersStaging "c" give [a, b] normally and [a, b, c] in
             * staff mode.
             */
            public String[] getEventFilters() {
                String[] result = StringUtils.split(eventFilters, ",");
                if (SMAndroidConstants.STAFF_MODE) {
                    result = ArrayUtils.addAll(result, StringUtils.split(eventFiltersStaging, ","));
                }
                // A fixed three-entry placeholder list replaces the result only when it is null or
                // zero-length and DEBUG_MODE is on. Outside debug mode, a missing filter string
                // can come back as null.
                if (ArrayUtils.isEmpty(result) && SMAndroidConstants.DEBUG_MODE) {
                    result = new String[]{"A", "B", "C"};
                }
                return result;
            }

            public ArrayList<SMLocation> getLocations() {
                return locations;
            }

            /**
             * Same in-place sort as getRegionsSorted, here by SMLocation.compareTo. It needs a
             * non-null list and non-null order values.
             */
            public ArrayList<SMLocation> getLocationsSorted() {
                Collections.sort(locations);
                return locations;
            }

            /**
             * Delegates to Integer.compareTo, so both order values must be non-null. This ordering
             * is not tied to equals, which is not overridden.
             */
            @Override
            public int compareTo(SMRegion other) {
                return this.order.compareTo(other.order);
            }


            /**
             * A single location, which unlike the enclosing classes can be changed through
             * setters. type is OFFICIAL or EXTENSION, and latlng is held as one unparsed string.
             */
            public static class SMLocation implements Comparable<SMLocation>, Serializable{

                private static final long serialVersionUID = 1595309728008969711L;
                public enum SMLocationType{
                    OFFICIAL,
                    EXTENSION,
                }

                private String id;
                private String name;
                private String shortName;
                private SMLocationType type;
                private String services;
                private Integer order;
                private String description;
                private String address;
                private String latlng;
                private String image;
                private String website;
                private String followTwitterId;
                private String followInstagramId;
                private String givingConnectionString;

                public String getId() {return id;}
                public void setId(String id) {this.id = id;}

                public String getName() {
                    return name;
                }
                public void setName(String name) {
                    this.name = name;
                }

                public String getShortName() {
                    return shortName;
                }

                public void setShortName(String shortName) {
                    this.shortName = shortName;
                }

                public SMLocationType getType() {
                    return type;
                }
                public void setType(SMLocationType type) {
                    this.type = type;
                }

                public String getServices() {
                    return services;
                }
                public void setServices(String services) {
                    this.services = services;
                }
                public String getImage() {
                    return image;
                }
                public void setImage(String image) {
                    this.image = image;
                }
                public String getDescription() {
                    return description;
                }
                public void setDescription(String description) {
                    this.description = description;
                }
                public Integer getOrder() {
                    return order;
                }
                public void setOrder(Integer order) {
                    this.order = order;
                }

                public String getAddress() {
                    return address;
                }

                public void setAddress(String address) {
                    this.address = address;
                }
                public String getLatlng() {
                    return latlng;
                }
                public void setLatlng(String latlng) {
                    this.latlng = latlng;
                }
                public String getWebsite() {
                    return website;
                }
                public void setWebsite(String website) {
                    this.website = website;
                }

                public String getFollowTwitterId() {
                    return followTwitterId;
                }
                public void setFollowTwitterId(String followTwitterId) {
                    this.followTwitterId = followTwitterId;
                }
                public String getFollowInstagramId() {
                    return followInstagramId;
                }
                public void setFollowInstagramId(String followInstagramId) {
                    this.followInstagramId = followInstagramId;
                }
                public String getGivingConnectionString() {
                    return givingConnectionString;
                }
                public void setGivingConnectionString(String givingConnectionString) {
                    this.givingConnectionString = givingConnectionString;
                }

                /**
                 * Orders by order only, with the same non-null requirement as SMRegion.compareTo.
                 */
                @Override
                public int compareTo(SMLocation other) {
                    return this.order.compareTo(other.order);
                }
            }

        }

    }


}
