/*
 * Builds the home screen's content, in order from the top: an optional banner carousel, a row of
 * two buttons for the current location and for giving, an optional header for the home event, and
 * the event list grouped under headers. onCreate registers with SMGivingFactory and starts an
 * asynchronous event load. The load's success callback and onViewCreated both end in createUI,
 * which rebuilds the banner and the list but reuses the button row and list holder made for the
 * current view. Giving-context updates rerun only the button setup, using the connection string
 * and location that the last createUI stored.
 */
package com.renrador.smandroid.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmeza.boltapi.api.BAApiConnectionString;
import com.renrador.smandroid.R;
import com.renrador.smandroid.SMAndroidConstants;
import com.renrador.smandroid.data.delegate.Delegate;
import com.renrador.smandroid.data.delegate.Function;
import com.renrador.smandroid.data.dom.conf.SMBanner;
import com.renrador.smandroid.data.dom.conf.SMConfiguration;
import com.renrador.smandroid.data.dom.conf.SMSettings;
import com.renrador.smandroid.data.dom.resource.SMEvent;
import com.renrador.smandroid.data.factory.SMBannerFactory;
import com.renrador.smandroid.data.factory.SMConfigFactory;
import com.renrador.smandroid.data.factory.SMEventFactory;
import com.renrador.smandroid.data.factory.SMGivingFactory;
import com.renrador.smandroid.data.factory.SMImageFactory;
import com.renrador.smandroid.data.preferences.Preferences;
import com.renrador.smandroid.ui.activity.BoltBmlActivity;
import com.renrador.smandroid.ui.activity.EventBroadsheetActivity;
import com.renrador.smandroid.ui.activity.EventDetailActivity;
import com.renrador.smandroid.ui.activity.LocationActivity;
import com.renrador.smandroid.ui.listener.SMResourceUpdatedListener;
import com.renrador.smandroid.ui.utils.DateUtils;
import com.renrador.smandroid.ui.utils.ViewUtils;
import com.renrador.smandroid.ui.view.SMBannerView;
import com.renrador.smandroid.ui.view.TextViewPlus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

public class HomeEventListFragment extends RoboFragment implements SMResourceUpdatedListener, SMGivingFactory.Listener {
    
    private FragmentActivity mActivity;
    private HomeEventListFragment mFragment;
    /**
     * True from onCreate until the first load succeeds or fails; createLists uses it to choose
     * between the loading text and the no-events text when the list is empty.
     */
    private boolean isLoading;
    private SMEvent homeEvent;
    private View mBannerSeparator;
    private SMBannerView mBannerView;
    /**
     * Created at most once per view hierarchy by createUI and then reused; onViewCreated clears it
     * so a new view gets a new container.
     */
    private ViewGroup mButtonsContainer;
    /**
     * Holds the home event header and the grouped list; later rebuilds empty it instead of adding
     * a second holder.
     */
    private LinearLayout mListContentHolder;
    private LayoutInflater mInflater;
    private SMConfiguration conf;
    private List<SMEvent> eventList;
    private SMSettings.SMLocations.SMRegion.SMLocation currentLocation;
    private SMSettings.SMLocations.SMRegion currentRegion;

    /**
     * Set by each createUI call from the current location; updateButtonsContainer reads it, so the
     * button row depends on createUI having run first.
     */
    private BAApiConnectionString givingCS;

    /**
     * Replaced whenever SMGivingFactory calls onUpdate; a null value keeps the Bolt giving path
     * disabled.
     */
    private SMGivingFactory.SMGivingContext mSMGivingContext;

    @InjectView(R.id.home_event_list_contentHolder)
    private LinearLayout mContentHolder;

    /*
     * (non-Javadoc)
     * 
     * @see
     * roboguice.fragment.RoboFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLoading = true;
        mFragment = this;
        mActivity = getActivity();
        mInflater = (LayoutInflater) getActivity().getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
        // Registered here and removed in onDestroy, so giving updates reach this fragment only
        // during that span.
        SMGivingFactory.getInstance().addListener(this);
        mSMGivingContext = SMGivingFactory.getInstance().getGivingContext();
        // The view does not exist yet, so this load's success callback is what fills in the list
        // once onViewCreated has built the layout.
        reload();
    }

    @Override
    public void onDestroy() {
        SMGivingFactory.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_homeeventlist, container, false);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * roboguice.fragment.RoboFragment#onViewCreated(android.view.View,
     * android.os.Bundle)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The super call is where RoboGuice fills the @InjectView fields, so mContentHolder is
        // only set once it returns.
        super.onViewCreated(view, savedInstanceState);
        // The old button row and list holder belong to the previous view; clearing them makes
        // createUI inflate new ones into the new mContentHolder.
        mButtonsContainer = null;
        mListContentHolder = null;
        createUI();
    }

    @Override
    public void onResourcesUpdated() {
        reload();
    }

    @Override
    public void onUpdate(SMGivingFactory.SMGivingContext ctx) {
        // Only the button row is refreshed; the banner and the list are left as they are.
        mSMGivingContext = ctx;
        updateButtonsContainer(mButtonsContainer);
    }

    /**
     * @ingroup EventList update the current list after something changes
     */
    private void reload() {
        Delegate<List<SMEvent>> delegate = new Delegate<List<SMEvent>>() {
            private static final long serialVersionUID = -1806450216175079602L;

            @Override
            public void success(List<SMEvent> response) {
                // Cleared before the configuration check, so an empty result later shows the
                // no-events text rather than the loading text.
                isLoading = false;
                mFragment.conf = SMConfigFactory.getFactory().getConfigurationFromCache();
                mFragment.eventList = response;
                // Without a cached configuration the new events are stored but nothing is redrawn.
                if (conf != null) {
                    homeEvent = SMEventFactory.getInstance().getHomeEvent(response);
                    createUI();
                } else {
                    Ln.e("Failed to retrieve conferences.");
                }
            }

            @Override
            public void failure(Exception e) {
                Ln.e(e, "Failed to get events from factory;");
                // The previous eventList is kept and no redraw happens here; the next createUI
                // shows the no-events text if the list is still empty.
                isLoading = false;
            }

        };
        // The delegate may run after the fragment is detached; createUI checks isAdded for that
        // case.
        SMEventFactory.getInstance().getAllInCatalogAsync(delegate, mActivity);
    }

    private void createUI() {
        
        // Skips all work while the fragment is not attached, since getResources and the activity
        // are needed below.
        if(isAdded()){
            
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    
            currentRegion = SMConfigFactory.getFactory().getCurrentRegion();
            currentLocation = SMConfigFactory.getFactory().getCurrentLocation();
            // Without a current location a null string is passed, and the result still decides
            // whether the button row is shown.
            givingCS = BAApiConnectionString.connectionStringForVersion(currentLocation == null ? null:currentLocation.getGivingConnectionString());
    
            /*
             * Load Banner
             */
            List<SMBanner> bannerList = SMBannerFactory.getInstance().getWithDefaultAndComingSoon();
            // Removes the previous banner and its separator so repeated calls do not stack
            // banners.
            if(mBannerView != null){
                mContentHolder.removeView(mBannerView);
                mContentHolder.removeView(mBannerSeparator);
            }
            if (CollectionUtils.isNotEmpty(bannerList)) {

                // The height is the screen width divided by ViewUtils.BANNER_RATIO and truncated
                // to an int, so the banner's aspect ratio is the same on every screen width.
                int bannerWidth = displayMetrics.widthPixels;
                // 16:9 banner
                int bannerHeight = (int) (displayMetrics.widthPixels / ViewUtils.BANNER_RATIO);
    
                mBannerView = new SMBannerView(mActivity, bannerList, mActivity);
                mBannerView.setLayoutParams(new ViewGroup.LayoutParams(bannerWidth, bannerHeight));
                
                mBannerSeparator = mInflater.inflate(R.layout.include_separator, mContentHolder, false);
                
                // Both views go in at index 0, and the separator is added first, so the banner
                // ends up on top with the separator just below it.
                mContentHolder.addView(mBannerSeparator, 0);
                mContentHolder.addView(mBannerView, 0);
            }
            
            /*
             * Buttons and logo: Add the buttons container
             */
            
            if (mButtonsContainer == null) {
                // Added after any banner, so the row sits below it.
                mButtonsContainer = (ViewGroup) mInflater.inflate(R.layout.homeeventlist_buttons, mContentHolder, false);
                mContentHolder.addView(mButtonsContainer);
            }
    
            // Runs on every createUI so the row picks up the newly read location and giving
            // connection string.
            updateButtonsContainer(mButtonsContainer);
            
            /*
             * List content holder: Add the list content holder
             */
            if (mListContentHolder == null) {
                // The theme wrapper applies the Base_ContentHolder style to the new layout.
                mListContentHolder = new LinearLayout(new ContextThemeWrapper(mActivity, R.style.Base_ContentHolder));
                mListContentHolder.setOrientation(LinearLayout.VERTICAL);
                mContentHolder.addView(mListContentHolder);
            } else {
                mListContentHolder.removeAllViews();
            }
    
            /*
             * References static header
             */
            if (homeEvent != null) {
                // Copied into final locals because the click listener below runs later and must
                // capture them.
                final Long homeEventId = homeEvent.getId();
                final String image = homeEvent.getHome().getImageUrl();
                final String title = homeEvent.getName();
                final String subtitle = this.mActivity.getString(R.string.text_schedule_and_venue_info);
    
                View homeEventView = createConferenceView(mListContentHolder, image, title, subtitle);
                mListContentHolder.addView(homeEventView);
                mListContentHolder.addView(mInflater.inflate(R.layout.include_separator, mListContentHolder, false));
    
                homeEventView.setOnClickListener(new View.OnClickListener() {
    
                    @Override
                    public void onClick(View v) {
    
                        Intent broadsheetIntent = new Intent(mActivity, EventBroadsheetActivity.class);
                        // The event id is sent as a string under this key.
                        broadsheetIntent.putExtra("INTENT_EXTRA_EVENTID_STRING", homeEventId.toString());
                        ViewUtils.startActivityWithDefaultAnimation(broadsheetIntent, mActivity);
                    }
                });
    
            } 
            
            // Runs even when there is no home event, so the list appears with or without the
            // header.
            createLists(eventList, mListContentHolder);
        }
    }

    /*
     * TODO: Move these to the actual layout using cachedpanel or something
     */
    private void updateButtonsContainer(final ViewGroup buttonsContainer) {

        if (buttonsContainer != null) {

            // If the giving string is neither Bolt nor HTTP the whole row is hidden, including the
            // location button.
            if (!(givingCS.isBoltConnectionString() || givingCS.isHttpConnectionString())) {
                mButtonsContainer.setVisibility(View.GONE);
                return;
            }
            mButtonsContainer.setVisibility(View.VISIBLE);

            // The location button is enabled only when a current location is known; it opens
            // LocationActivity with that location.
            final View.OnClickListener button1Listener = (currentLocation == null) ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mActivity, LocationActivity.class);
                    i.putExtra("LOCATION", currentLocation);
                    ViewUtils.startActivityWithDefaultAnimation(i, mActivity);
                }
            };
            // Giving is enabled for an HTTP string, or for a Bolt string once a giving context
            // exists. For example, a Bolt string with no context yet gives a null listener, so the
            // button is grey and cannot be clicked until onUpdate supplies a context and this
            // method runs again.
            final View.OnClickListener button2Listener = (!givingCS.isBoltConnectionString() || mSMGivingContext == null) && !givingCS.isHttpConnectionString() ? null
                    : new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Bolt takes priority: it opens the in-app Bolt page "default" with
                            // the giving factory and context, and an HTTP string instead opens its
                            // URL in an external viewer.
                            if (givingCS.isBoltConnectionString() && mSMGivingContext != null) {

                                Intent i = new Intent(mActivity, BoltBmlActivity.class);
                                i.putExtra(BoltBmlActivity.INTENT_EXTRA_BA_API_CONNECTION_STRING, givingCS);
                                i.putExtra(BoltBmlActivity.INTENT_EXTRA_PAGE_RESOURCE_ID, "default");
                                i.putExtra(BoltBmlActivity.INTENT_EXTRA_BB_CONF_FACTORY, mSMGivingContext.getConfigFactory());
                                i.putExtra(BoltBmlActivity.INTENT_EXTRA_SM_BML_CONTEXT, mSMGivingContext.getBmlContext());
                                ViewUtils.startActivityWithDefaultAnimation(i, mActivity);
                            } else if (givingCS.isHttpConnectionString()) {
                                ViewUtils.startActivityWithDefaultAnimation(new Intent(Intent.ACTION_VIEW, Uri.parse(givingCS.getConnectionString())), mActivity);
                            }
                        }
                    };

            // Dark grey marks an enabled button and light grey a disabled one.
            int text1Color = mActivity.getResources().getColor((button1Listener != null) ? R.color.darkgrey : R.color.lightgrey);
            int text2Color = mActivity.getResources().getColor((button2Listener != null) ? R.color.darkgrey : R.color.lightgrey);

            // Setting a null listener clears any earlier one, and setClickable is set explicitly
            // because setOnClickListener with a listener makes the view clickable.
            buttonsContainer.findViewById(R.id.button1).setOnClickListener(button1Listener);
            buttonsContainer.findViewById(R.id.button1).setClickable(button1Listener != null);
            ((TextView) buttonsContainer.findViewById(R.id.button1)).setTextColor(text1Color);

            buttonsContainer.findViewById(R.id.button2).setOnClickListener(button2Listener);
            buttonsContainer.findViewById(R.id.button2).setClickable(button2Listener != null);
            ((TextView) buttonsContainer.findViewById(R.id.button2)).setTextColor(text2Color);
        }

    }

    /*
     * Create a list of all conferences grouped by header
     */
    private void createLists(List<SMEvent> eventList, ViewGroup contentHolder) {

        // An empty or null list shows one header line saying the events are loading or that there
        // are none.
        if (CollectionUtils.isEmpty(eventList)) {
            View loadingLayout = mInflater.inflate(R.layout.list_header, null);
            TextViewPlus headerText = (TextViewPlus) loadingLayout.findViewById(android.R.id.text1);

            // The text is uppercased to match the other list headers.
            String text = StringUtils.upperCase(mActivity.getString(isLoading ? R.string.text_loading_events : R.string.text_no_events));
            headerText.setText(text);

            contentHolder.addView(loadingLayout);
        } else {

            int id = 0;

            Function<String, SMEvent> headerFunction;

            // If the region has an event source URL, events are grouped by month and shown as
            // event rows; otherwise they are grouped by catalog name and shown as conference rows.
            if (currentRegionHasEvents()) {
                headerFunction = new Function<String, SMEvent>() {

                    // The formatter is shared across calls, and each call sets the event's own
                    // time zone before formatting, so the month is the one in which the event
                    // starts locally. A blank zone falls back to the device default.
                    final SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy", Locale.UK);

                    @Override
                    public String run(SMEvent smEvent) {
                        sdf.setTimeZone(StringUtils.isNotBlank(smEvent.getTimeZone()) ? TimeZone.getTimeZone(smEvent.getTimeZone()) : TimeZone.getDefault());
                        return smEvent.getStartDate() == null ? null : sdf.format(smEvent.getStartDate());
                    }
                };
            } else {
                headerFunction = new Function<String, SMEvent>() {
                    @Override
                    public String run(SMEvent smEvent) {
                        return smEvent.getCatalog() == null ? null : smEvent.getCatalog().getName();
                    }
                };
            }

            // Read once here so every row in the loop uses the same layout choice.
            final boolean isEvents = currentRegionHasEvents();
            // groupEventLists sorts eventList in place, so the field shared with the rest of the
            // fragment is reordered as well.
            Collection<List<SMEvent>> groups = groupEventLists(eventList, headerFunction);

            for (List<SMEvent> groupedEventList : groups) {

                // Every member of a group shares one header, so the first member's header is the
                // group's.
                String headerString = headerFunction.run(groupedEventList.get(0));

                // A null or blank header shows no header line, but the group's events are still
                // listed.
                if (StringUtils.isNotBlank(headerString)) {
                    View headerTextLayout = mInflater.inflate(R.layout.list_header, null);
                    TextViewPlus headerText = (TextViewPlus) headerTextLayout.findViewById(android.R.id.text1);
                    headerText.setText(StringUtils.upperCase(headerString));
                    // Header views get ids 0, 1, 2 and so on in display order.
                    headerTextLayout.setId(id++);

                    contentHolder.addView(headerTextLayout);
                }

                // Reset for each group, so the first event under every header counts as even for
                // the alternating backgrounds.
                int position = 0;
                for (SMEvent smEvent : groupedEventList) {

                    View view;

                    if (isEvents) {
                        view = createEventView(contentHolder, smEvent, position);
                    } else {
                        view = createConferenceView(contentHolder, smEvent);
                    }

                    contentHolder.addView(view);

                    // With attachToRoot true the separator is added straight to contentHolder
                    // after the row.
                    mInflater.inflate(R.layout.include_separator, contentHolder, true);

                    // Read before the listener is created so the click handler captures a fixed
                    // string id.
                    final String eventId = smEvent.getId().toString();
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(mActivity, EventDetailActivity.class);
                            i.putExtra("INTENT_EXTRA_EVENT_ID", eventId);
                            ViewUtils.startActivityWithSlideLeftAnimation(i, mActivity);
                        }
                    });

                    position++;
                }
            }
        }
    }

    private boolean currentRegionHasEvents() {
        // In staff mode the staging source URL decides this instead of the normal one.
        return currentRegion != null && StringUtils.isNotBlank(SMAndroidConstants.STAFF_MODE ? currentRegion.getEventSourceUrlStaging() : currentRegion.getEventSourceUrl());
    }

    /**
     * Sorts the given list in place by start date, events without one last. Groups
     * keep the order in which their first event appears, and a null header forms a group of its
     * own.
     */
    private Collection<List<SMEvent>> groupEventLists(List<SMEvent> eventList, Function<String, SMEvent> headerFunction) {

        // LinkedHashMap keeps groups in the order their first event appears, and as a HashMap it
        // accepts a null key.
        LinkedHashMap<String, List<SMEvent>> map = new LinkedHashMap<String, List<SMEvent>>();

        Collections.sort(eventList, new Comparator<SMEvent>() {
            @Override
            public int compare(SMEvent lhs, SMEvent rhs) {
                // A null start date sorts after any date, as in the event catalog.
                if (lhs.getStartDate() == null || rhs.getStartDate() == null) {
                    return lhs.getStartDate() == null ? (rhs.getStartDate() == null ? 0 : 1) : -1;
                }
                return lhs.getStartDate().compareTo(rhs.getStartDate());
            }
        });

        for (SMEvent smEvent : eventList) {

            String header = headerFunction.run(smEvent);

            // Creates the group's list the first time a header is seen, then appends to it.
            List<SMEvent> list = map.get(header);
            if (list == null) {
                map.put(header, list = new ArrayList<SMEvent>());
            }
            list.add(smEvent);
        }
        // The returned values are a live view of the map.
        return map.values();

    }

    private View createConferenceView(ViewGroup container, SMEvent item) {
        // Requires a non-null catalog; the title is the catalog's location and the subtitle is the
        // date range formatted in the event's time zone.
        String image = item.getCatalog().getImageUrl();
        String title = item.getCatalog().getLocation();
        String subtitle = DateUtils.getHomeEventListConferenceDate(item.getStartDate(), item.getEndDate(), item.getTimeZone()).toString();

        return createConferenceView(container, image, title, subtitle);
    }

    private View createConferenceView(ViewGroup container, String image, String title, String subtitle) {

        // Inflated without attaching, so the caller decides where the row is added.
        View view = mInflater.inflate(R.layout.list_item_complex, container, false);
        setupConferenceView(view, image, title, subtitle);
        return view;
    }

    private View setupConferenceView(View view, String image, String title, String subtitle) {
        // A blank image URL skips the image request and leaves the image view as the layout sets
        // it.
        if (StringUtils.isNotBlank(image)) {
            SMImageFactory.getFactory().getImage(image, (ImageView) view.findViewById(R.id.image), mActivity);
        }

        // Title and subtitle are made visible and set to one line only when they have text;
        // otherwise the layout's own visibility stays.
        if (StringUtils.isNotBlank(title)) {
            ((TextView) view.findViewById(R.id.title)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.title)).setText(title);
            ((TextView) view.findViewById(R.id.title)).setMaxLines(1);
        }

        if (StringUtils.isNotBlank(subtitle)) {
            ((TextView) view.findViewById(R.id.subtitle)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.subtitle)).setText(subtitle);
            ((TextView) view.findViewById(R.id.subtitle)).setMaxLines(1);
        }
        return view;
    }

    private View createEventView(ViewGroup container, SMEvent item, int position) {

        ViewGroup view = (ViewGroup) mInflater.inflate(R.layout.list_item_complex, container, false);
        // An event counts as in the calendar when a preference exists under "HSAPP_CAL_EVENT:"
        // followed by its id.
        boolean inCal = (Preferences.getString(String.format("HSAPP_CAL_EVENT:%s", item.getId()), null)) != null;
        boolean even = position % 2 == 0;
        // Four backgrounds: calendar events and other events each alternate between an even and an
        // odd color by position within their group.
        int bg = inCal ? (even ? R.color.event_list_item_image_cal_even : R.color.event_list_item_image_cal_odd) : (even ? R.color.event_list_item_image_even : R.color.event_list_item_image_odd);
        view.findViewById(R.id.image).setBackgroundResource(bg);
        ((TextView) view.findViewById(R.id.imageText)).setText(StringUtils.upperCase(DateUtils.getWeekDayAndDay(item.getStartDate(), item.getTimeZone())).replace(" ", "\n"));

        if (StringUtils.isNotBlank(item.getName())) {
            view.findViewById(R.id.title).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.title)).setText(item.getName()); 
            ((TextView) view.findViewById(R.id.title)).setMaxLines(1);
        }
        // Requires a non-null catalog; its location is the subtitle.
        if (StringUtils.isNotBlank(item.getCatalog().getLocation())) {
            view.findViewById(R.id.subtitle).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.subtitle)).setText(item.getCatalog().getLocation());
            ((TextView) view.findViewById(R.id.subtitle)).setMaxLines(1);
        }

        return view;
    }

}
