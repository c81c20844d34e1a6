/*
 * Shows a list of banners as a looping carousel that advances by itself. setup builds an adapter
 * that reports the banner count times LOOPS pages and maps each page back to a banner with modulo.
 * Each page gets a banner layout with image, captions and buttons, and live channels also get a
 * live or countdown label that CountDownTimers keep current through updateBanner. A page-change
 * listener jumps back toward the middle when either end is reached, and a java.util.Timer moves
 * one page every five seconds while the pager is idle and attached. A tap plays video or toggles a
 * reminder in createClickListener, then runs triggerAction, which opens an activity chosen by the
 * banner's action type.
 */
package com.renrador.smandroid.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrador.smandroid.R;
import com.renrador.smandroid.data.audit.SMAudit;
import com.renrador.smandroid.data.delegate.Callback;
import com.renrador.smandroid.data.delegate.ImageViewDelegate;
import com.renrador.smandroid.data.dom.conf.SMAuthor;
import com.renrador.smandroid.data.dom.conf.SMBanner;
import com.renrador.smandroid.data.dom.conf.SMChannelSchedule;
import com.renrador.smandroid.data.dom.conf.SMConfiguration;
import com.renrador.smandroid.data.dom.conf.SMSettings;
import com.renrador.smandroid.data.factory.SMAuthorFactory;
import com.renrador.smandroid.data.factory.SMChannelScheduleFactory;
import com.renrador.smandroid.data.factory.SMConfigFactory;
import com.renrador.smandroid.data.factory.SMEventFactory;
import com.renrador.smandroid.data.factory.SMImageFactory;
import com.renrador.smandroid.data.preferences.Preferences;
import com.renrador.smandroid.ui.activity.AuthorActivity;
import com.renrador.smandroid.ui.activity.BroadsheetActivity;
import com.renrador.smandroid.ui.activity.CameraActivity;
import com.renrador.smandroid.ui.activity.EventDetailActivity;
import com.renrador.smandroid.ui.activity.LocationActivity;
import com.renrador.smandroid.ui.adapter.SimplePagerAdapter;
import com.renrador.smandroid.ui.utils.AlarmUtils;
import com.renrador.smandroid.ui.utils.DateUtils;
import com.renrador.smandroid.ui.utils.VideoUtils;
import com.renrador.smandroid.ui.utils.ViewUtils;
import com.renrador.smandroid.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import roboguice.util.Ln;

public class SMBannerView extends ViewPager {

    /**
     * Multiplier for the adapter's page count so swiping seems endless; with 3 banners the adapter
     * reports 300 pages.
     */
    private int LOOPS = 100;
    /**
     * isScrollEnabled, getCountWithLoop and instantiateItem all read this list, so replace it
     * through setBannerList, which turns null into an empty list.
     */
    private List<SMBanner> bannerList = new ArrayList<SMBanner>();
    /**
     * Used to inflate pages, read strings and colors, load images and post timer ticks to the UI
     * thread; the deprecated constructors leave it null.
     */
    private Activity mActivity;
    /**
     * Lets the anonymous adapter, listener and timer code reach this pager.
     */
    private SMBannerView mViewPager = this;
    private SimplePagerAdapter mAdapter;
    /**
     * Auto-advance timer, replaced by each startTimer call and stopped by cancelTimer.
     */
    protected Timer timer;
    private LayoutInflater mInflater;

    /**
     * The activity is stored before setup because setup inflates pages through its layout
     * inflater; construction also starts auto-advance right away.
     */
    public SMBannerView(Activity activity, List<SMBanner> bannerList, Context context) {
        super(context);
        mActivity = activity;
        mInflater = mActivity.getLayoutInflater();
        this.bannerList = bannerList;
        setup();
    }

    public SMBannerView(Activity activity, List<SMBanner> bannerList, Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = activity;
        mInflater = mActivity.getLayoutInflater();
        this.bannerList = bannerList;
        setup();
    }

    /**
     * Skips setup, so there is no adapter, page listener or timer, and mActivity stays null.
     */
    @Deprecated
    public SMBannerView(Context context) {
        super(context);
    }

    @Deprecated
    public SMBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The adapter is set before setCurrentItem because ViewPager ignores a current-item request
     * while it has no adapter, and the middle start page must exist to be selected.
     */
    private void setup() {

        mAdapter = new SimplePagerAdapter(mActivity) {
            @Override
            public Object instantiateItem(final ViewGroup container, int position) {
                // Stays null and nothing is added to the container when the banner list is empty.
                ViewGroup view = null;
                String image = null;
                if (!CollectionUtils.isEmpty(bannerList)) {
                    view = (ViewGroup) mInflater.inflate(R.layout.banner, null);
                    // Folds a looped position onto a banner index; with 3 banners, position 152
                    // gives 152 % 3 = 2, and positions below the size are used as they are.
                    if (position >= bannerList.size()) {
                        position = (position % bannerList.size());
                    }
                    SMBanner banner = bannerList.get(position);

                    // image from the banner first, then from the channel.
                    if (StringUtils.isNotBlank(banner.getImageUrl())) { image = banner.getImageUrl(); }
                    else if (StringUtils.isNotBlank(banner.getChannel() == null ? null : banner.getChannel().image)) {
                        image = banner.getChannel().image;
                    }

                    // The image loads through the image cache into banner_image; with no URL on
                    // the banner or its channel, the layout's own image stays.
                    if (StringUtils.isNotBlank(image)) {
                        ImageViewDelegate delegate = new ImageViewDelegate(mActivity, (ImageView) view.findViewById(R.id.banner_image));
                        SMImageFactory.getFactory().getImageUsingCache(image, delegate, mActivity);
                    }

                    // Title and subtitle each show the shared caption container on their own, so
                    // either one alone makes it visible.
                    String title = banner.getTitle();
                    if (StringUtils.isNotBlank(title)) {
                        showText((TextView) view.findViewById(R.id.banner_caption), title);
                        View caption = view.findViewById(R.id.banner_caption_container);
                        caption.setVisibility(View.VISIBLE);
                    }

                    String subTitle = banner.getSubtitle();
                    if (StringUtils.isNotBlank(subTitle)) {
                        showText((TextView) view.findViewById(R.id.banner_subcaption), banner.getSubtitle());
                        View caption = view.findViewById(R.id.banner_caption_container);
                        caption.setVisibility(View.VISIBLE);
                    }

                    if (banner.isVideo()) { view.findViewById(R.id.banner_btn_play).setVisibility(View.VISIBLE); }

                    // Live (non-VOD) channel: the caption becomes the channel name, and the
                    // channel's next schedule item drives the live and countdown labels below.
                    // With no next item a new empty ChannelItem is used, and the block below runs
                    // only if that item has a startDate.
                    if (banner.getChannel() != null && !banner.getChannel().vod) {

                        SMChannelSchedule.Channel ch = banner.getChannel();
                        SMChannelSchedule.Channel.ChannelItem item;

                        if (ch.getNextItem() == null) { item = new SMChannelSchedule.Channel.ChannelItem(); }
                        else { item = ch.getNextItem();}

                        View caption = view.findViewById(R.id.banner_caption_container);
                        caption.setVisibility(View.VISIBLE);

                        showText((TextView) view.findViewById(R.id.banner_caption), ch.name);
                        ((TextView) view.findViewById(R.id.banner_caption)).setMaxLines(1);

                        if (item != null && item.startDate != null) {

                            // Tags the page with its schedule item so the click listener can tell
                            // which item a tap refers to.
                            view.setTag(item);
                            ((TextView) view.findViewById(R.id.banner_caption)).setGravity(Gravity.LEFT);
                            showText((TextView) view.findViewById(R.id.banner_subcaption), item.title);
                            ((TextView) view.findViewById(R.id.banner_subcaption)).setMaxLines(1);
                            ((TextView) view.findViewById(R.id.banner_subcaption)).setGravity(Gravity.LEFT);
                            // remaining is positive before the start and negative after it, and
                            // elapsed is its negation; an item that started 5 minutes ago gives
                            // remaining -300000 and elapsed 300000.
                            long remaining = TimeUtils.getRemaining(item.startDate);
                            long elapsed = -remaining;

                            view.findViewById(R.id.banner_live).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.banner_time).setVisibility(View.VISIBLE);
                            // Fills the labels once before any timer ticks; with a null timer an
                            // already ended item has nothing to cancel.
                            updateBanner(view, item, null);
                            if (!item.canPlay()) { view.findViewById(R.id.banner_btn_play).setVisibility(View.GONE); }
                            // More than two minutes before the start, the alarm button shows
                            // whether a reminder is set, and a one-shot timer runs until two
                            // minutes before the start, then hides the alarm and shows play; 10
                            // minutes remaining gives an 8-minute timer.
                            if (remaining > 2 * 60 * 1000) {
                                boolean isTriggered = Preferences.isAlarmTriggered(item);
                                ((TextView) view.findViewById(R.id.banner_btn_alarm)).setText(mActivity
                                                .getString(isTriggered ? R.string.ion_ios7_alarm : R.string.ion_ios7_alarm_outline));
                                view.findViewById(R.id.banner_btn_alarm).setVisibility(View.VISIBLE);

                                final ViewGroup view1 = view;

                                // Only onFinish does work; the one-second ticks are empty.
                                new CountDownTimer((int) (remaining - (2 * 60 * 1000)), 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    @Override
                                    public void onFinish() {
                                        if (view1 != null) {
                                            View alarm = view1.findViewById(R.id.banner_btn_alarm);
                                            if (alarm != null) { alarm.setVisibility(View.GONE); }
                                            View play = view1.findViewById(R.id.banner_btn_play);
                                            if (play != null) { play.setVisibility(View.VISIBLE); }
                                        }
                                    }
                                }.start();
                            }

                            // keep the live / countdown text up to date.
                            if (remaining < 1 * 60 * 60 * 1000 || elapsed < 10 * 60 * 60 * 1000) {

                                final ViewGroup view1 = view;
                                final SMChannelSchedule.Channel.ChannelItem item1 = item;

                                new CountDownTimer((10 * 60 * 60 * 1000 + remaining), 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        // Once the page view has no parent it is no longer shown
                                        // by the pager, so the timer cancels itself instead of
                                        // updating a detached view.
                                        if (view1.getParent() == null) {
                                            cancel();
                                            return;
                                        }
                                        updateBanner(view1, item1, this);
                                    }

                                    @Override
                                    public void onFinish() {
                                        // Passes this timer so that an item found to have ended
                                        // can cancel it.
                                        updateBanner(view1, item1, this);
                                    }
                                }.start();
                            }
                        }
                    }

                    // The listener is on the whole page, and it reads the tag set above from the
                    // tapped view.
                    view.setOnClickListener(createClickListener(banner, mActivity));
                    container.addView(view);
                }
                return view;
            }

            // Sets the text and makes the label visible, because the layout can keep these labels
            // hidden until there is text.
            private void showText(TextView tv, String text) {
                tv.setText(text);
                tv.setVisibility(View.VISIBLE);
            }

            @Override
            public int getCount() {
                // Page count including loop copies, so each banner appears LOOPS times when there
                // are two or more.
                return getCountWithLoop();
            }
        };

        mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
            // -1 equals not set.
            private int moveTo = -1;

            @Override
            public void onPageSelected(int position) {

                // Reaching page 0 schedules a jump to the start page, and reaching the last page
                // schedules one to the page before it. With 3 banners there are 300 pages: page 0
                // shows banner 0 and jumps to 150, and 150 % 3 = 0; page 299 shows banner 2 and
                // jumps to 149, and 149 % 3 = 2. The same banner stays shown, so the jump is not
                // seen.
                if (isScrollEnabled()) {
                    if (position == 0) { moveTo = getStartPage(); } else if (position >= getCountWithLoop() - 1) {
                        moveTo = getLastPage();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                if (moveTo != -1) {
                    // The target is cleared before setCurrentItem so the state changes that the
                    // jump causes do not repeat it.
                    int movingTo = moveTo;
                    moveTo = -1;
                    Ln.i("Hit end of carousel, moving to page: %s", movingTo);
                    mViewPager.setCurrentItem(movingTo, false);
                }

                // Auto-advance runs only while the pager is idle; dragging or settling cancels it,
                // and each return to idle restarts the five-second wait.
                if (state == ViewPager.SCROLL_STATE_IDLE) { startTimer(); } else { cancelTimer(); }
            }
        });

        mViewPager.setAdapter(mAdapter);
        // Starts in the middle of the looped range so the user can swipe a long way in both
        // directions.
        mViewPager.setCurrentItem(getStartPage());
        startTimer();
    }

    /**
     * Sets banner_live and banner_time for an item that is in the future, on air or ended. It does
     * nothing if the item is null or the view lacks either label. It is called once from
     * instantiateItem and then on each tick of the refresh timer, which it cancels when the item
     * has ended.
     */
    protected void updateBanner(final ViewGroup view, final SMChannelSchedule.Channel.ChannelItem item, final CountDownTimer timer) {
        TextView live = (TextView) view.findViewById(R.id.banner_live);
        TextView time = (TextView) view.findViewById(R.id.banner_time);
        if (item == null || live == null || time == null) { return; }
        Date startDateGMT = item.startDate;

        // show countdown for channel items in future
        if (item.isFuture()) {

            time.setTextColor(mActivity.getResources().getColor(R.color.white));

            long timeTillStart = TimeUtils.getRemaining(startDateGMT);
            // Under an hour to go shows the "soon" text and an H:MM:SS countdown, so hh is always
            // 0 here; 1,925,000 ms gives 0 h, 32 min (1,920,000 ms) and 5 s, shown as "0:32:05".
            if (timeTillStart < 1 * 60 * 60 * 1000) {

                long rest = timeTillStart;
                long hh = rest / (1000 * 60 * 60);
                rest = rest % (1000 * 60 * 60);
                long mm = rest / (1000 * 60);
                rest = rest % (1000 * 60);
                long ss = rest / 1000;
                live.setText(StringUtils.upperCase(mActivity.getString(R.string.text_soon), Locale.UK));
                time.setText(String.format("%d:%02d:%02d", hh, mm, ss));

            } else {
                // An hour or more away shows the start date and time formatted by DateUtils
                // instead of a countdown.
                live.setText(DateUtils.getLiveDate(startDateGMT));
                time.setText(DateUtils.getLiveTime(startDateGMT));
            }
        }

        // show timer for current channel items
        else if (item.isOnAir()) {
            live.setText(StringUtils.upperCase(mActivity.getString(R.string.text_live), Locale.UK));
            time.setTextColor(mActivity.getResources().getColor(R.color.greenBannerTimer));
            long elapsed = TimeUtils.getElapsed(startDateGMT);
            // After ten hours on air the "now" text replaces the clock. Otherwise elapsed time
            // shows as H:MM:SS, and 4,000,000 ms gives 1 h, 6 min (360,000 ms) and 40 s, shown as
            // "1:06:40".
            if (elapsed > (10 * 60 * 60 * 1000)) { time.setText(StringUtils.upperCase(mActivity.getString(R.string.text_now), Locale.UK)); } else {

                long rest = elapsed;
                long hh = rest / (1000 * 60 * 60);
                rest = rest % (1000 * 60 * 60);
                long mm = rest / (1000 * 60);
                rest = rest % (1000 * 60);
                long ss = rest / 1000;
                time.setText(String.format("%d:%02d:%02d", hh, mm, ss));
            }
        }

        // ended channel items
        else {
            // An ended item shows the end text and a placeholder clock, hides play, and stops the
            // per-second refresh when a timer is passed in.
            time.setTextColor(mActivity.getResources().getColor(R.color.white));
            live.setText(StringUtils.upperCase(mActivity.getString(R.string.text_end), Locale.UK));
            time.setText("-:--:--");
            view.findViewById(R.id.banner_btn_play).setVisibility(View.GONE);

            if (timer != null) { timer.cancel(); }
        }
    }

    /**
     * Each tap is first recorded with SMAudit. Banners with a video platform id or the CHANNEL
     * action type then either toggle a reminder or start playback. Every tap ends in triggerAction
     * with the banner's action type and id.
     */
    protected OnClickListener createClickListener(final SMBanner banner, final Activity activity) {
        return new OnClickListener() {

            @Override
            public void onClick(final View v) {

                SMAudit.audit(SMAudit.Action.BANNER_CLICK, banner.getBannerId());

                if (StringUtils.isNotBlank(banner.getVideoPlatformId()) || SMBanner.SMBannerActionType.CHANNEL.name()
                                .equalsIgnoreCase(banner.getActionType())) {

                    // The channel is looked up in the cached schedule by the action id parsed as a
                    // long (-1 if it is not a number), and is null when no schedule is cached.
                    SMChannelSchedule schedule = SMChannelScheduleFactory.getFactory().getChannelScheduleFromCache();
                    final SMChannelSchedule.Channel channel = schedule == null ? null : schedule.getById(NumberUtils.toLong(banner
                                    .getActionId(), -1));

                    SMChannelSchedule.Channel.ChannelItem channelItem = null;
                    if (v.getTag() instanceof SMChannelSchedule.Channel.ChannelItem) { channelItem = (SMChannelSchedule.Channel.ChannelItem) v.getTag(); }

                    // if future channel, assume it's to toggle the reminder.
                    boolean isFutureChannel = SMBanner.SMBannerActionType.CHANNEL.name().equalsIgnoreCase(banner.getActionType())
                                    && channelItem != null && channelItem.isFuture() && !channelItem.canPlay();

                    if (isFutureChannel) {
                        final boolean isTriggered = Preferences.isAlarmTriggered(channelItem);

                        // Removing a reminder is done directly with a toast. Creating one is
                        // asynchronous, and its callback shows a success or error toast based on
                        // ex. In both paths the alarm icon is chosen from isTriggered as read
                        // before the change.
                        if (isTriggered) {
                            AlarmUtils.cancelAlarmForChannelItem(channelItem, channel, activity);

                            ViewUtils.showToast(activity, activity.getString(R.string.text_reminder_removed));
                            ((TextView) v.findViewById(R.id.banner_btn_alarm)).setText(activity.getString((isTriggered ? R.string.ion_ios7_alarm_outline
                                            : R.string.ion_ios7_alarm)));
                        } else {

                            AlarmUtils.triggerAlarmForChannelItem(channelItem, channel, activity, new Callback<Void>() {

                                private static final long serialVersionUID = -4939725511677347110L;

                                @Override
                                public void callback(Exception ex, Void result) {

                                    ViewUtils.showToast(activity, activity.getString(ex == null ? R.string.text_reminder_created
                                                    : R.string.error_create_reminder));

                                    TextView t = v == null ? null : (TextView) v.findViewById(R.id.banner_btn_alarm);
                                    if (t != null) { t.setText(activity.getString((isTriggered ? R.string.ion_ios7_alarm_outline
                                                    : R.string.ion_ios7_alarm))); }
                                }
                            });
                        }
                    } else if (channelItem == null || channelItem.canPlay()) {

                        String platformId = banner.getVideoPlatformId();
                        // The platform name is upper-cased and matched against VideoPlatform
                        // constants; EnumUtils.getEnum gives null for a null or unknown name.
                        VideoUtils.VideoPlatform platform = EnumUtils.getEnum(VideoUtils.VideoPlatform.class, StringUtils.upperCase(banner
                                        .getVideoPlatform(), Locale.ROOT));

                        // The banner's platform id and platform come first, and each falls back to
                        // the channel's own value when missing.
                        if (StringUtils.isBlank(platformId) && channel != null) { platformId = channel.getPlatformId(); }

                        if (platform == null && channel != null) {
                            platform = EnumUtils.getEnum(VideoUtils.VideoPlatform.class, StringUtils.upperCase(channel.sourceType, Locale.ROOT));
                        }

                        // Video starts only when both an id and a known platform are found;
                        // otherwise this step does nothing.
                        if (StringUtils.isNotBlank(platformId) && platform != null) {
                            VideoUtils.startVideoActivity(activity, platform, platformId, channel == null ? null : Long
                                            .toString(channel.channelId), channelItem == null ? "" : channelItem.title);
                        }
                    }
                }

                triggerAction(v, banner.getActionType(), banner.getActionId(), activity);
            }
        };
    }

    /**
     * Matches the action type without regard to case and starts one activity for it. Types that
     * match nothing, null ids and ids that resolve to nothing start no activity.
     */
    public static void triggerAction(View v, String actionType, String actionId, Activity activity) {
        // EVENT opens the event screen only when the event factory resolves the id.
        if (SMBanner.SMBannerActionType.EVENT.name().equalsIgnoreCase(actionType) && actionId != null && SMEventFactory.getInstance().getResource(actionId) != null) {
            Intent i = new Intent(activity, EventDetailActivity.class);
            i.putExtra("INTENT_EXTRA_EVENT_ID", actionId);
            ViewUtils.startActivityWithDefaultAnimation(i, activity);
            return;
        } else if (SMBanner.SMBannerActionType.WEB.name().equalsIgnoreCase(actionType) || SMBanner.SMBannerActionType.WEBSITE.name().equalsIgnoreCase(
                        actionType)) {

            String url = actionId;
            // Removes every "EXTERNAL:" in the id, so "EXTERNAL:x" opens x; a blank result opens
            // nothing.
            if (url != null && url.startsWith("EXTERNAL:")) {
                url = url.replace("EXTERNAL:", "");
            }

            if (StringUtils.isNotBlank(url)) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                ViewUtils.startActivityWithDefaultAnimation(i, activity);
                return;
            }

        } else if (SMBanner.SMBannerActionType.AUTHOR.name().equalsIgnoreCase(actionType)) {
            // AUTHOR passes the resolved author object in the intent; an id the author factory
            // does not resolve opens nothing.
            SMAuthor author = actionId == null ? null : SMAuthorFactory.getInstance().getResource(actionId);

            if (author != null) {
                Intent i = new Intent(activity, AuthorActivity.class);
                i.putExtra("author", author);
                ViewUtils.startActivityWithDefaultAnimation(i, activity);
                return;
            }

        } else if (SMBanner.SMBannerActionType.LOCATION.name().equalsIgnoreCase(actionType)) {

            // LOCATION starts from the current location. When the id names a different location,
            // every region's locations are searched for a matching id, and both loops stop at the
            // first match. If no match is found, the current location is opened instead.
            SMSettings.SMLocations.SMRegion.SMLocation currentLocation = SMConfigFactory.getFactory().getCurrentLocation();
            if (currentLocation != null && actionId != null && !SMConfigFactory.getFactory().getCurrentLocationId().equals(actionId)) {
                SMConfiguration conf = SMConfigFactory.getFactory().getConfigurationFromCache();
                ArrayList<SMSettings.SMLocations.SMRegion> list = conf == null ? null
                                : conf.getSettings() == null ? null : conf.getSettings().getLocations() == null ? null : conf.getSettings()
                                                .getLocations().getRegions();
                if (CollectionUtils.isNotEmpty(list)) {
                    boolean found = false;
                    for (Iterator<SMSettings.SMLocations.SMRegion> iterator2 = list.iterator(); iterator2.hasNext() && !found; ) {
                        SMSettings.SMLocations.SMRegion region = iterator2.next();
                        ArrayList<SMSettings.SMLocations.SMRegion.SMLocation> locs = region.getLocations();
                        if (CollectionUtils.isNotEmpty(locs)) {
                            for (Iterator<SMSettings.SMLocations.SMRegion.SMLocation> iterator1 = locs.iterator(); iterator1.hasNext() && !found; ) {
                                SMSettings.SMLocations.SMRegion.SMLocation location = iterator1.next();
                                if (actionId.equals(location.getId())) {
                                    found = true;
                                    currentLocation = location;
                                }
                            }
                        }
                    }
                }
            }

            if (currentLocation != null) {
                Intent questionIntent = new Intent(activity, LocationActivity.class);
                questionIntent.putExtra("LOCATION", currentLocation);
                ViewUtils.startActivityWithDefaultAnimation(questionIntent, activity);
                return;
            }

        } else if (SMBanner.SMBannerActionType.PHOTO_TRANSPARENT_MERGE.name().equalsIgnoreCase(actionType) && actionId != null) {
            // The raw action id is passed on as the photo URLs, with a blurred screenshot of the
            // current screen as the camera screen's background.
            Ln.v("actionIds: %s", actionId);

            Bitmap bitmap = ViewUtils.takeBlurredScreenshotForBackground(activity);
            Intent intent = new Intent(activity, CameraActivity.class);
            intent.putExtra("INTENT_EXTRA_PHOTO_URLS", actionId);
            intent.putExtra("background", bitmap);
            ViewUtils.startActivityWithDefaultAnimation(intent, activity);
        } else if ((SMBanner.SMBannerActionType.SOCIAL_MEDIA.name().equalsIgnoreCase(actionType)
                        || SMBanner.SMBannerActionType.STREAM.name().equalsIgnoreCase(actionType)) && actionId != null) {
            // The id is read as comma-separated tags, so "a,b" becomes ["a", "b"].
            Intent i = new Intent(activity, BroadsheetActivity.class);
            i.putExtra("INTENT_EXTRA_TAGS_ARRAY", actionId.split(","));
            ViewUtils.startActivityWithSlideLeftAnimation(i, activity);
        }
    }

    /**
     * Runs only with two or more banners, and cancels any existing timer first so only one is
     * live. The first move comes after five seconds and then every five seconds. Ticks run on the
     * Timer's own thread, so each move is posted to the UI thread, where it scrolls one page
     * forward with animation.
     */
    protected void startTimer() {
        if (isScrollEnabled()) {
            final long interval = TimeUnit.SECONDS.toMillis(5);
            cancelTimer();
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                        }
                    });
                }
            }, interval, interval);
        }
    }

    protected void cancelTimer() {
        // The cancelled timer stays in the field, and calling cancel again on it has no effect.
        if (timer != null) { timer.cancel(); }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starting on attach and stopping on detach means the timer runs only while the view is in
        // a window.
        startTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelTimer();
        super.onDetachedFromWindow();
    }

    /**
     * Looping, end jumps and auto-advance all depend on this, and a single banner turns them all
     * off.
     */
    protected boolean isScrollEnabled() {
        return bannerList.size() > 1;
    }

    /**
     * With 1 banner this gives 1 page; with 4 banners it gives 400.
     */
    protected int getCountWithLoop() {
        return isScrollEnabled() ? bannerList.size() * LOOPS : bannerList.size();
    }

    /**
     * The adapter is notified, but the current item is not reset and the timer is not restarted.
     */
    public void setBannerList(List<SMBanner> list) {
        bannerList = list == null ? new ArrayList<SMBanner>() : list;
        invalidate();
        mAdapter.notifyDataSetChanged();
    }

    public List<SMBanner> getBannerList() {
        return bannerList;
    }

    /**
     * The middle of the looped range, 150 for 300 pages, or 0 without looping.
     */
    public int getStartPage() {
        return isScrollEnabled() ? getCountWithLoop() / 2 : 0;
    }

    /**
     * With looping this is one before the middle, 149 for 300 pages, and it is read only while
     * looping is on.
     */
    public int getLastPage() {
        return getStartPage() - 1;
    }
}
