/*
 * Shows the details of one event. onCreate reads the event id from the launching intent, records
 * an audit entry and asks the event factory for the event asynchronously. The success callback
 * stores the event, checks a preference key to learn whether the event was added to the calendar,
 * and then calls createUI. createUI fills in the banner, the optional video button, the date and
 * calendar toggle, the address and static map, the description, the payment button, the website
 * link and the speaker list built by createLists. The click handlers read the shared event and
 * isInCalendar fields at click time. If the load fails, only a log line is written and no event
 * data is filled in.
 */
package com.renrador.smandroid.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrador.smandroid.R;
import com.renrador.smandroid.data.audit.SMAudit;
import com.renrador.smandroid.data.delegate.Delegate;
import com.renrador.smandroid.data.dom.conf.SMAuthor;
import com.renrador.smandroid.data.dom.resource.SMEvent;
import com.renrador.smandroid.data.factory.SMConfigFactory;
import com.renrador.smandroid.data.factory.SMEventFactory;
import com.renrador.smandroid.data.factory.SMImageFactory;
import com.renrador.smandroid.data.payment.SMPayments;
import com.renrador.smandroid.data.preferences.Preferences;
import com.renrador.smandroid.ui.fragment.ActionBarFragment;
import com.renrador.smandroid.ui.utils.CalendarUtils;
import com.renrador.smandroid.ui.utils.DateUtils;
import com.renrador.smandroid.ui.utils.VideoUtils;
import com.renrador.smandroid.ui.utils.ViewUtils;
import com.renrador.smandroid.ui.view.TextViewPlus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

@ContentView(R.layout.activity_event_detail)
public class EventDetailActivity extends AbstractBaseActivity {

    /**
     * Intent extra key whose string value onCreate reads as the event id. The id is passed to both
     * the audit calls and the factory lookup.
     */
    public static final String INTENT_EXTRA_EVENT_ID = "INTENT_EXTRA_EVENT_ID";

    @InjectFragment(R.id.fragment_actionbar)
    private ActionBarFragment actionBar;

    @InjectView(R.id.event_detail_image)
    private ImageView image;

    @InjectView(R.id.event_detail_btn_play)
    private ImageView btnPlay;

    @InjectView(R.id.loading_layout)
    private View loadingView;

    @InjectView(R.id.event_detail_introText)
    private TextView introText;

    @InjectView(R.id.event_detail_address_container)
    private ViewGroup addressContainer;

    @InjectView(R.id.event_detail_hours_container)
    private ViewGroup hoursContainer;

    @InjectView(R.id.event_detail_map_separator_top)
    private View mapSeparatorTop;

    @InjectView(R.id.event_detail_map_image)
    private ImageView mapImage;

    @InjectView(R.id.event_detail_payment_button)
    private TextView paymentButton;

    @InjectView(R.id.event_detail_social_item_website)
    private ViewGroup socialItemWebsite;

    @InjectView(R.id.event_detail_social_container)
    private ViewGroup socialContainer;

    @InjectView(R.id.event_detail_listContentHolder)
    private LinearLayout listContentHolder;

    private LayoutInflater inflater;

    private SMEvent event;

    private String eventId;

    private boolean isInCalendar;

    /**
     * Callback URL handed to SMPayments.buyTicket. It is used only for payment connection strings
     * that do not start with "http".
     */
    private static final String CALLBACK_URL = "sampleapp://eventdetail/paymentComplete";

    /**
     * Banner size in pixels, computed once in onCreate from the screen width. It is applied to the
     * image only when the event has a non-blank banner URL.
     */
    private int bannerWidth;

    private int bannerHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // values set
        inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The height is the width divided by ViewUtils.BANNER_RATIO and truncated by the int cast.
        // For example, with a ratio of 16/9, a width of 1080 gives 607.5, which becomes 607.
        final DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        this.bannerWidth = displayMetrics.widthPixels;
        // 16:9 banner
        this.bannerHeight = (int)( displayMetrics.widthPixels / ViewUtils.BANNER_RATIO);

        // The id is null if the extra was not supplied, and it is still passed on to the audit and
        // the factory.
        eventId = getIntent().getStringExtra(INTENT_EXTRA_EVENT_ID);
        SMAudit.audit(SMAudit.Action.VIEW_EVENT_UPCOMING, eventId);

        Delegate<SMEvent> callback = new Delegate<SMEvent>() {

            private static final long serialVersionUID = -5519799254103631270L;

            @Override
            public void success(SMEvent result) {
                // The event is stored before createUI runs because the listeners and
                // triggerPaymentButton read this field rather than the callback argument.
                event = result;
                // The key is built per event id, so id "42" gives "HSAPP_CAL_EVENT:42". Any stored
                // value counts as "in calendar"; only a missing key means it is not.
                final String key = String.format("HSAPP_CAL_EVENT:%s", event.getId());
                // This must be set before createUI, which uses it right away to choose the
                // calendar label text.
                isInCalendar = Preferences.getString(key, null) != null;

                createUI(result);
                SMAudit.sendTracker("event", eventId, String.format("Event View / %s", event.getName()));
            }

            @Override
            public void failure(Exception e) {
                // The failure is only logged, so the screen keeps its layout defaults and no
                // listeners are wired.
                Ln.e(e, "Failed to get events from factory;");
            }
        };

        // The callback fires later, after onCreate has returned, so the UI is built
        // asynchronously.
        SMEventFactory.getInstance().getResourceAsync(eventId, callback, this);

        actionBar.showButton(ActionBarFragment.ActionBarButton.BACK);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        finishWithSlideRightAnimation();
    }

    private void createUI(final SMEvent event) {

        // A null result returns before any view is touched.
        if(event == null) {
            return;
        }

        actionBar.setTitle(event.getName());


        // Set Image
        String imageUrl = event.getBannerImageUrl();
        // The banner image is resized and loaded only when a URL is present. Otherwise the
        // ImageView keeps its layout size.
        if (StringUtils.isNotBlank(imageUrl)) {
            image.getLayoutParams().width = this.bannerWidth;
            image.getLayoutParams().height = this.bannerHeight;
            SMImageFactory.getFactory().getImageUsingCache(imageUrl, image, this);
        }

        // video
        if(StringUtils.isNotBlank(event.getBannerVideoPlatformId())){
            // The play button is made visible only when a video platform id exists. Otherwise its
            // visibility stays as the layout sets it.
            btnPlay.setVisibility(View.VISIBLE);
            btnPlay.setOnClickListener(new View.OnClickListener() {
                final Activity activity = EventDetailActivity.this;

                @Override
                public void onClick(View view) {
                    String id = event.getBannerVideoPlatformId();
                    VideoUtils.VideoPlatform platform;
                    // The event's video type is mapped to a VideoUtils platform. Any other value,
                    // including null, falls back to the URL platform.
                    if (SMEvent.VideoType.YOUTUBE.equals(event.getBannerVideoPlatformType())) {
                        platform = VideoUtils.VideoPlatform.YOUTUBE;
                    } else if (SMEvent.VideoType.VIMEO.equals(event.getBannerVideoPlatformType())) {
                        platform = VideoUtils.VideoPlatform.VIMEO;
                    } else {
                        platform = VideoUtils.VideoPlatform.URL;
                    }
                    VideoUtils.startVideoActivity(activity, platform, id, null, event.getArticle().getPaymentTitle());
                }
            });
        }

        // The label reflects the isInCalendar state loaded in the success callback.
        updateCalendarText(isInCalendar);

        TextView badge = (TextView) hoursContainer.findViewById(android.R.id.text1);
        // The date text comes from the event's start and end dates, formatted by DateUtils in the
        // event's own time zone.
        badge.setText(DateUtils.getHomeEventListConferenceDate(event.getStartDate(), event.getEndDate(), event.getTimeZone()).toString());

        hoursContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The audit action is chosen from the state before the toggle: REMOVE if the event
                // is already in the calendar, otherwise ADD.
                SMAudit.audit(isInCalendar ? SMAudit.Action.EVENT_CALENDAR_REMOVE : SMAudit.Action.EVENT_CALENDAR_ADD, event.getId());
                // The same CalendarUtils call is made whether adding or removing. Only the toast
                // wording and the later flag flip depend on isInCalendar.
                CalendarUtils.addToCalendar(mActivity, event, new com.renrador.smandroid.data.delegate.Callback<String>() {

                    private static final long serialVersionUID = -2667954024694639474L;

                    @Override
                    public void callback(Exception e, String response) {
                        String text;
                        if(e == null) {
                            // The message still reads the pre-click value of isInCalendar, because
                            // the flag is flipped only afterwards.
                            text = isInCalendar ? "Event removed from calendar." : "Event added to calendar."; 
                        } else {
                            text = isInCalendar ? "Failed to remove event from calendar." : "Failed to add event to calendar.";
                        }
                        showToast(text);
                        // On error the flag, the label and the config stay unchanged, so the next
                        // tap retries the same action. On success the flag flips and the label is
                        // refreshed.
                        if(e == null) {
                            isInCalendar = !isInCalendar;
                            updateCalendarText(isInCalendar);

                            // notify config
                            SMConfigFactory.getFactory().notifyUserSettingsUpdated();
                        }
                    }
                });
            }
        });

        // Location
        String location = StringUtils.trim(event.getAddress());
        // The address is trimmed first. A blank address hides the whole address container, map
        // included.
        if (StringUtils.isNotBlank(location)) {
            ((TextView)addressContainer.findViewById(android.R.id.text1)).setText(location);
            String latLong = event.getLatLong();
            // A non-blank lat/long shows or hides the map button, the map image and the top
            // separator together.
            final boolean isLatLong = StringUtils.isNotBlank(latLong);
            addressContainer.findViewById(android.R.id.button1).setVisibility(isLatLong ? View.VISIBLE : View.GONE);
            mapImage.setVisibility(isLatLong ? View.VISIBLE : View.GONE);
            mapSeparatorTop.setVisibility(isLatLong ? View.VISIBLE : View.GONE);

            if (isLatLong) {
                ViewUtils.setUpStaticMap(mActivity, mapImage, latLong, mapSeparatorTop, mapImage);
                // The address row opens a maps app only when coordinates exist. Otherwise no click
                // listener is set.
                addressContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewUtils.startMapsApp(mActivity, event.getLatLong(), event.getName());
                    }
                });
            }

        } else {
            addressContainer.setVisibility(View.GONE);
        }

        // Desc
        introText.setText(event.getDescription());


        // Payments
        if ((event.getPayments() != null) && StringUtils.isNotBlank(event.getPayments().getConnectionString())) {
            // The payment button is shown only when a payments object exists with a non-blank
            // connection string.
            paymentButton.setVisibility(View.VISIBLE);
            final String paymentTitle = event.getPayments().getTitle();
            // Falls back to the register string resource when the payment title is blank.
            paymentButton.setText(StringUtils.isNotBlank(paymentTitle) ? paymentTitle : mActivity.getString(R.string.text_register));

            paymentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    triggerPaymentButton();
                }
            });
        }

        // Social
        String website = (event.getCatalog() == null) ? null : event.getCatalog().getMoreInfoUrl();
        // The social container is hidden when there is no catalog or its more-info URL is blank.
        socialContainer.setVisibility(StringUtils.isNotBlank(website) ? View.VISIBLE : View.GONE);
        if (StringUtils.isNotBlank(website)) {

            ((TextView)socialItemWebsite.findViewById(android.R.id.text1)).setText(getText(R.string.text_visit_website));

            // The URL is copied into a final local so the anonymous listener can capture it.
            final String websiteUrl = website;
            socialItemWebsite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteUrl));
                    startActivityWithSlideLeftAnimation(intent);
                }
            });
        }


        // The speaker list is appended to listContentHolder after all the fixed sections are
        // filled.
        createLists(event);



    }

    /**
     * The parameter shadows the field. Callers pass the current field value, and only the text2
     * label of the hours row changes.
     */
    private void updateCalendarText(boolean isInCalendar) {
        TextView value = (TextView) hoursContainer.findViewById(android.R.id.text2);
        value.setText(isInCalendar ? R.string.text_remove_from_calendar : R.string.text_add_to_calendar);
    }

    @SuppressLint("NewApi")
    private void createLists(final SMEvent event){

        View view;
        String headerText;
        TextViewPlus textViewPlus;
        // The header and rows are added only when speakers and its author list are both non-null.
        // If either is missing, the section is skipped entirely.
        if(event != null && event.getSpeakers() != null && event.getSpeakers().getAuthorList() != null){

            // Upper-casing with Locale.ENGLISH keeps the header independent of the device locale.
            headerText = StringUtils.upperCase( (event.getSpeakers() != null) ? event.getSpeakers().getTitle() : "", Locale.ENGLISH);

            // Inflated without a parent, so its layout params come from listContentHolder.addView.
            view = this.inflater.inflate(R.layout.list_header, null);
            textViewPlus = (TextViewPlus)view.findViewById(android.R.id.text1);
            textViewPlus.setText(headerText);
            listContentHolder.addView(view);


            List<SMAuthor> items;
            if(event.getSpeakers() != null && event.getSpeakers().getAuthorList() != null) {
                items = event.getSpeakers().getAuthorList();
            } else {
                items = new ArrayList<SMAuthor>();
            }

            View separator;
            // Each non-null author adds a row with its own click handler, followed by a separator,
            // including after the last row. Null authors are skipped and add no separator.
            for(int i = 0; i < items.size(); i++){
                final SMAuthor author = items.get(i);
                if(author != null) {
                    view = item(i, listContentHolder, author);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Intent intent = new Intent(EventDetailActivity.this, AuthorActivity.class);
                            // The AuthorActivity receives the whole author object under the
                            // "author" extra.
                            intent.putExtra("author", author);
                            startActivityWithDefaultAnimation(intent);
                        }
                    });
                    listContentHolder.addView(view);
                    separator = EventDetailActivity.this.separator(listContentHolder);
                    listContentHolder.addView(separator);
                }
            }
        }

    }

    /**
     * Inflated with attachToRoot false, so the caller decides where to add the separator.
     */
    private View separator(ViewGroup parent) {
        return this.inflater.inflate(R.layout.include_separator, parent, false);
    }

    private void triggerPaymentButton() {
        SMAudit.audit(SMAudit.Action.EVENT_PAYMENT_SELECTED, eventId);

        if (StringUtils.startsWith(event.getPayments().getConnectionString(), "http")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(event.getPayments().getConnectionString()));
            startActivityWithDefaultAnimation(intent);

        } else {
            // The loading view stays visible until the delegate reports back. Both success and
            // failure hide it through onPaymentFinished.
            this.loadingView.setVisibility(View.VISIBLE);
            final Delegate<String> delegate = new Delegate<String>() {

                private static final long serialVersionUID = -3291788167760533212L;

                @Override
                public void success(String result) {
                    onPaymentFinished();
                }

                @Override
                public void failure(Exception e) {
                    onPaymentFinished();
                }
            };

            SMPayments.getInstance().buyTicket(event.getPayments().getConnectionString(), delegate, this, CALLBACK_URL, event.getPayments().getTitle());
            // The tracker is sent as soon as the purchase is started, not when it completes.
            SMAudit.sendTracker("event_rego", eventId, String.format("Event Registration / %s", event.getName()));
        }
    }

    private void onPaymentFinished() {
        this.loadingView.setVisibility(View.GONE);
    }

    /**
     * Returns null for a null author. createLists filters out null authors before calling this, so
     * its caller never receives null.
     */
    private View item(int position, ViewGroup parent, SMAuthor item) {
        if (item == null) {
            return null;
        }

        // Inflated against the parent only for layout params and not attached. createLists adds
        // the row itself.
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.list_item_complex, parent, false);

        if(StringUtils.isNotBlank(item.getThumbUrl())) {
            ImageView image1 = (ImageView) view.findViewById(R.id.image);
            SMImageFactory.getFactory().getImage(item.getThumbUrl(), image1, mActivity);
        }

        // Title and subtitle are made visible only when non-blank. Otherwise they keep the
        // layout's visibility.
        if(StringUtils.isNotBlank(item.getName())) {
            view.findViewById(R.id.title).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.title)).setText(item.getName());
        }

        if(StringUtils.isNotBlank(item.getSubtitle())) {
            view.findViewById(R.id.subtitle).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.subtitle)).setText(item.getSubtitle());
        }

        ((TextView)view.findViewById(R.id.title)).setAutoLinkMask(0);
        ((TextView)view.findViewById(R.id.title)).setLinksClickable(false);
        ((TextView)view.findViewById(R.id.title)).setMovementMethod(null);

        ((TextView)view.findViewById(R.id.subtitle)).setAutoLinkMask(0);
        ((TextView)view.findViewById(R.id.subtitle)).setLinksClickable(false);
        ((TextView)view.findViewById(R.id.subtitle)).setMovementMethod(null);

        separator(view);
        return view;
    }
}
