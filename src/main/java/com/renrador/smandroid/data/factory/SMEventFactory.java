/*
 * Loads event resources through a shared factory instance and selects the events that apply to the
 * current user and place. The base factory gets two hooks from it: payload strings are decoded
 * with SMEventDecoder, and the resource type is EVENT. getAllInCatalogAsync runs on the inherited
 * executor. It reads the location id and filters from SMConfigFactory and a device location from
 * SMGeoLocationFactory, then drops events that fail the date, filter, location or radius checks.
 * It sorts the rest by start date and then name, and reports the list or any exception through a
 * UIPosterDelegate. getHomeEvent and getResourceForArticle apply similar publish-window and radius
 * checks to pick a single event, or null.
 */
package com.renrador.smandroid.data.factory;

import android.app.Activity;
import android.location.Location;

import com.renrador.smandroid.SMAndroid;
import com.renrador.smandroid.data.decoder.SMEventDecoder;
import com.renrador.smandroid.data.delegate.Delegate;
import com.renrador.smandroid.data.delegate.UIPosterDelegate;
import com.renrador.smandroid.data.dom.conf.SMResourceType;
import com.renrador.smandroid.data.dom.resource.SMEvent;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;

public class SMEventFactory extends AbstractResourceFactory<SMEvent> {

    private static SMEventFactory singleton;

    private SMEventFactory() {
        super();
    }

    /**
     * Created lazily on the first call; every later call returns that same instance.
     */
    public static SMEventFactory getInstance() {
        if (singleton == null) {
            singleton = new SMEventFactory();
        }
        return singleton;
    }

    @Override
    protected SMEvent decodeResourcePayload(String payload) {
        return new SMEventDecoder().decode(payload);
    }

    @Override
    protected SMResourceType getResourceType() {
        return SMResourceType.EVENT;
    }

    @Override
    public void getAllAsync(Delegate<List<SMEvent>> listDelegate, final Activity activity) {
        super.getAllAsync(listDelegate, activity);
    }

    public void getAllInCatalogAsync(Delegate<List<SMEvent>> listDelegate, final Activity activity) {
        // The background task reports only through this wrapper, which is built from the caller's
        // activity and delegate; both the sorted list and any caught exception go to it.
        final UIPosterDelegate<List<SMEvent>> uiDelegate = new UIPosterDelegate<List<SMEvent>>(activity, listDelegate);

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // One timestamp plus one snapshot of the config and the device location are
                    // taken before the loop, so every event is judged against the same values.
                    Date now = new Date();
                    String userLocationId = SMConfigFactory.getFactory().getCurrentLocationId();
                    Set<String> userFilters = SMConfigFactory.getFactory().getCurrentFilters();

                    Location gpsLocation = SMGeoLocationFactory.getInstance().getLocation(SMAndroid.getApplication());

                    List<SMEvent> catalogEvents = getAll();

                    // Drop events that are expired or don't match the user's filters, location or GPS range
                    Iterator<SMEvent> it = catalogEvents.iterator();
                    while (it.hasNext()) {
                        SMEvent smEvent = it.next();

                        // Each flag is and-ed with an earlier one, so a null event short-circuits
                        // before any getter runs; validFilters and validLocation both build on
                        // validPeriod, and the final test checks all five flags.
                        boolean validSMEvent = smEvent != null;
                        boolean validPeriod = validSMEvent && now.before(smEvent.getEndDate());
                        // An event passes if the user has no filter set, or the event has no
                        // catalog or no filter ids, or the two share an id; for example, user
                        // filters {a,b} against event filters [b,c] keeps the event.
                        boolean validFilters = validPeriod && (
                                userFilters == null ||
                                smEvent.getCatalog() == null ||
                                CollectionUtils.isEmpty(smEvent.getCatalog().getFilterIdsList()) ||
                                CollectionUtils.containsAny(userFilters, smEvent.getCatalog().getFilterIdsList()));

                        // Events with location ids keep only when the user's current location id
                        // is in the list; for example, ids [x,y] with user location z removes the
                        // event.
                        boolean validLocation = validPeriod && (
                                smEvent.getCatalog() == null ||
                                CollectionUtils.isEmpty(smEvent.getCatalog().getLocationIdsList()) ||
                                smEvent.getCatalog().getLocationIdsList().contains(userLocationId));

                        // The radius check is skipped when the event has no coordinates, the
                        // catalog has no radius, or no device location is known. isInRange returns
                        // null for unparseable coordinates, and isTrue(null) is false, so such
                        // events are removed here.
                        boolean validGpsLocation = validLocation && (
                                smEvent.getLatLong() == null ||
                                smEvent.getCatalog() == null ||
                                smEvent.getCatalog().getRadiusKm() == null ||
                                gpsLocation == null ||
                                BooleanUtils.isTrue(SMGeoLocationFactory.isInRange(
                                        smEvent.getLatLong(),
                                        smEvent.getCatalog().getRadiusKm().intValue(),
                                        gpsLocation)));

                        if (!validSMEvent || !validPeriod || !validFilters || !validLocation || !validGpsLocation) {
                            // Removing through the iterator rather than the list keeps the
                            // iteration valid while elements are dropped.
                            it.remove();
                        }
                    }

                    // Orders by start date with null dates last, then by name with null names
                    // last, using case-sensitive String order; for example, (Jan 1,"B"),
                    // (null,"A"), (Jan 1,"A") sorts to (Jan 1,"A"), (Jan 1,"B"), (null,"A").
                    Collections.sort(catalogEvents, new Comparator<SMEvent>() {
                        @Override
                        public int compare(SMEvent lhs, SMEvent rhs) {
                            int result = compareDate(lhs, rhs);
                            if (result == 0) {
                                result = compareName(lhs, rhs);
                            }
                            return result;
                        }

                        private int compareDate(SMEvent lhs, SMEvent rhs) {
                            return lhs.getStartDate() == null && rhs.getStartDate() != null ? 1 :
                                    lhs.getStartDate() != null && rhs.getStartDate() == null ? -1 :
                                            lhs.getStartDate() == null && rhs.getStartDate() == null ? 0 :
                                                    lhs.getStartDate().compareTo(rhs.getStartDate());
                        }

                        private int compareName(SMEvent lhs, SMEvent rhs) {
                            return lhs.getName() == null && rhs.getName() != null ? 1 :
                                    lhs.getName() != null && rhs.getName() == null ? -1 :
                                            lhs.getName() == null && rhs.getName() == null ? 0 :
                                                    lhs.getName().compareTo(rhs.getName());
                        }
                    });

                    uiDelegate.success(catalogEvents);
                } catch (Exception e) {
                    // Any exception from the config, location, getAll, filtering or sorting steps
                    // is handed to failure instead of escaping the runnable.
                    uiDelegate.failure(e);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread. It returns null for a null or empty list or when no event
     * qualifies, otherwise the qualifying event with the earliest start date.
     */
    public SMEvent getHomeEvent(List<SMEvent> events) {
        SMEvent homeEvent = null;

        if (CollectionUtils.isNotEmpty(events)) {

            Location location = SMGeoLocationFactory.getInstance().getLocation(SMAndroid.getApplication());

            for (SMEvent event : events) {
                if (event != null) {
                    Date now = new Date();

                    boolean validState = event.getHome() != null
                            && event.getHome().getPublishStart() != null
                            && event.getHome().getPublishEnd() != null;

                    // The publish window is exclusive at both ends: now must be strictly after the
                    // start date and strictly before the end date.
                    boolean afterStart = validState && now.after(event.getHome().getPublishStartDate(event));
                    boolean beforeEnd = afterStart && now.before(event.getHome().getPublishEndDate(event));

                    boolean validPeriod = validState && afterStart && beforeEnd;

                    // A candidate replaces the current pick only if none is held yet, or if it has
                    // a start date and the held one has none or starts later. For example,
                    // qualifying starts of Mar 5 then Mar 2 end with Mar 2; equal dates keep the
                    // first, and a null start date never displaces an existing pick.
                    boolean validPriority = validPeriod &&
                            (homeEvent == null ||
                                    (event.getStartDate() != null && (homeEvent.getStartDate() == null ||
                                            homeEvent.getStartDate().after(event.getStartDate()))));

                    // The range test comes after the priority test, so an out-of-range event never
                    // replaces the pick; an unknown location, a missing radius or coordinates, or
                    // a null range result (treated as false) decide it as in the catalog filter.
                    boolean validGpsLocation = validPriority &&
                            (event.getLatLong() == null ||
                                    event.getHome() == null ||
                                    event.getHome().getRadiusKm() == null ||
                                    location == null ||
                                    BooleanUtils.isTrue(SMGeoLocationFactory.isInRange(
                                            event.getLatLong(),
                                            event.getHome().getRadiusKm().intValue(),
                                            location)));

                    if (validGpsLocation) {
                        homeEvent = event;
                    }

                }
            }
        }

        return homeEvent;
    }

    /**
     * Returns the event only if it has a catalog and an article with both publish bounds, now lies
     * strictly inside that window, and the range test does not fail; otherwise it returns null.
     */
    public SMEvent getResourceForArticle(String expectedEventId) {

        Date now = new Date();

        SMEvent event = getResource(expectedEventId);

        boolean validState = event != null && event.getCatalog() != null
                && event.getArticle() != null
                && event.getArticle().getPublishStart() != null
                && event.getArticle().getPublishEnd() != null;

        boolean afterStart = validState && now.after(event.getArticle().getPublishStartDate(event));
        boolean beforeEnd = afterStart && now.before(event.getArticle().getPublishEndDate(event));

        boolean validPeriod = validState && afterStart && beforeEnd;

        // Uses the single-location isInRange overload, which fetches the cached or device location
        // itself. isNotFalse lets a null result (no location known, or unparseable coordinates)
        // count as in range, unlike the catalog and home checks.
        boolean validGpsLocation = validPeriod &&
                (event.getArticle().getRadiusKm() == null ||
                BooleanUtils.isNotFalse(SMGeoLocationFactory.isInRange(
                        event.getLatLong(),
                        event.getArticle().getRadiusKm().intValue())));

        if (!validGpsLocation) {
            event = null;
        }

        return event;
    }

}
