/*
 * Shows a channel screen: an optional live stream at the top and a list of upcoming programs
 * below, both taken from a JSON config passed in the launching intent. onCreate first parses the
 * config and filters programs through setupData and calculateShows. It then sizes the video to
 * 16:9 and attaches a custom MediaController whose own buttons handle play/pause and a full-screen
 * toggle. Until a channel email is stored, an overlay blocks touches on the list and the video and
 * keeps the stream paused; submitting a valid address saves it, resumes playback and posts a
 * newsletter request. The isFullScreen flag is shared between the controller's toggle and
 * onBackPressed.
 */
package com.renrador.smandroid.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.renrador.smandroid.R;
import com.renrador.smandroid.data.request.PostRequest;
import com.renrador.smandroid.data.request.Request;
import com.renrador.smandroid.data.request.RequestService;
import com.renrador.smandroid.ui.fragment.ActionBarFragment;
import com.renrador.smandroid.ui.utils.DateUtils;
import com.renrador.smandroid.ui.view.TextViewPlus;
import com.renrador.smandroid.utils.JsonUtils;
import com.renrador.smandroid.utils.SMPrefUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectFragment;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_channel_list)
public class SMChannelListActivity extends AbstractBaseActivity implements View.OnClickListener, MediaPlayer.OnPreparedListener {
  
  public static final String INTENT_EXTRA_TITLE = "INTENT_EXTRA_TITLE";
  /**
   * Holds the channel config as a JSON string; setupData parses it, onCreate reads channelURL from
   * it and calculateShows reads programs.
   */
  public static final String INTENT_EXTRA_CONFIG = "INTENT_EXTRA_CONFIG";
  /**
   * Milliseconds the controller stays visible after a pause/resume tap before it hides again.
   */
  private static final int AUTO_HIDE_DELAY = 3000;
  
  @InjectFragment(R.id.fragment_actionbar) protected ActionBarFragment actionBar;
  
  @InjectView(R.id.video_view) private VideoView mVideoView;
  @InjectView(R.id.video_view_container) private LinearLayout mVideoViewContainer;
  @InjectView(R.id.scroll_view) private ScrollView scrollView;
  @InjectView(R.id.channel_list) private LinearLayout mChannelList;
  @InjectView(R.id.overlay) private ViewGroup mOverlay;
  @InjectView(R.id.email_label_text) private TextViewPlus mEmailLabel;
  @InjectView(R.id.email_edit) private EditText mEmailEdit;
  private LayoutInflater mInflater;
  private MediaController vidControl;
  /**
   * Flipped by the controller's full-screen toggle; onBackPressed reads it so that Back leaves
   * full screen first.
   */
  private boolean isFullScreen = false;
  private JsonObject config;
  /**
   * Upcoming programs from calculateShows, already reshaped into the keys createShowView reads.
   */
  private JsonArray shows;
  private String title;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // Must run before anything below, since title, config and shows are all filled from the intent
    // here.
    setupData();

    actionBar.setTitle(title);
    actionBar.setButtonVisibility(0, ActionBarFragment.ActionBarButton.BACK);

    // The stream block runs only when the config has a channelURL; without one the video is never
    // set up and only the program list and the email overlay are built.
    String address = config.has("channelURL") ? config.get("channelURL").getAsString() : null;
    if (address != null)
    {
	  DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
	    
      int videoWidth = displayMetrics.widthPixels;
      // Height keeps a 16:9 ratio to the full screen width; e.g. 1080 px wide gives 1080 / 1.777…
      // ≈ 607 px after the int cast.
      int videoHeight = (int)(displayMetrics.widthPixels / (16f / 9f));

      mVideoViewContainer.getLayoutParams().width = videoWidth;
      mVideoViewContainer.getLayoutParams().height = videoHeight;
	    
      Uri vidUri = Uri.parse(address);
      mVideoView.setVideoURI(vidUri);
      // The false argument leaves out the fast-forward and rewind buttons, and the overrides below
      // swap in the sm_media_controller layout with its pause and full-screen buttons.
      vidControl = new MediaController(this, false) {
    	  
    	  // Toggles playback, then shows the controller again so it hides AUTO_HIDE_DELAY ms after
    	  // the last tap.
    	  private View.OnClickListener mPauseListener = new View.OnClickListener() {
			public void onClick(View v) {
				doPauseResume();
				show(AUTO_HIDE_DELAY);
			}
    	  };
    	  
          public View.OnClickListener mFullScreenListener = new View.OnClickListener() {
        	  
        	  @SuppressLint("InlinedApi")
			@Override
        	public void onClick(View v) {
        		// Entering full screen hides the action bar and the list and scrolls to the top,
        		// so the video container alone fills the window.
        		if (!isFullScreen) {
            		isFullScreen = true;
            		actionBar.hide();
            		scrollView.scrollTo(0,  0);
            		mChannelList.setVisibility(View.GONE);
            		// Below API 19 only the window's full-screen flag is set; newer versions use
            		// sticky immersive mode, which also hides the navigation bar.
            		if (Build.VERSION.SDK_INT < 19) {
            			SMChannelListActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            		} else {
            			View decorView = SMChannelListActivity.this.getWindow().getDecorView();
                    	decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);	
            		} 
            		// The status bar height is looked up from the platform's dimen resource and
            		// stays 0 if it is missing, so the container becomes the screen height minus
            		// that bar; e.g. 1920 − 72 = 1848 px.
            		int resource =  getResources().getIdentifier("status_bar_height", "dimen", "android");
            		int barHeight = 0;
            		if (resource > 0) {
            			barHeight = getResources().getDimensionPixelSize(resource);
            		}
                    mVideoViewContainer.getLayoutParams().height = displayMetrics.heightPixels - barHeight;
            		mFullScreenButton.setImageResource(R.drawable.ic_fullscreen_shrink);
            	} else {
            		isFullScreen = false;
            		actionBar.show();
                    // Leaving full screen restores the same 16:9 height computed in onCreate.
                    mVideoViewContainer.getLayoutParams().height = (int)(displayMetrics.widthPixels / (16f / 9f));
            		mChannelList.setVisibility(View.VISIBLE);
            		if (Build.VERSION.SDK_INT < 19) {
            			SMChannelListActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            		} else {
            			View decorView = SMChannelListActivity.this.getWindow().getDecorView();
            			int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            			decorView.setSystemUiVisibility(uiOptions);
            		}
            		mFullScreenButton.setImageResource(R.drawable.ic_fullscreen_stretch);
            	}
        	}
          };
          
          // Refreshes the play/pause icon as soon as a player is attached; updatePausePlay returns
          // early while the button is not built yet.
          @Override
          public void setMediaPlayer(MediaPlayerControl player) {
        	  super.setMediaPlayer(player);
        	  updatePausePlay();
          }
          
          // Replaces the children MediaController adds when anchored with the custom controller
          // view, stretched to fill the frame.
          @Override
          public void setAnchorView(View view) {
	        super.setAnchorView(view);
	    
	        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
	            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	    
	        removeAllViews();
	    
	        View v = makeControllerView();
	    
	        addView(v, frameParams);
	      }
          
    	  
    	  @Override 
    	  protected View makeControllerView() {
    	        LayoutInflater inflater = (LayoutInflater) getContext()
    	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	        View v = inflater.inflate(R.layout.sm_media_controller, null);
    	        initControllerView(v);
    	    
    	        return v;
    	    }
    	  
    	  // Each button is null-checked, so a layout without the pause or full_screen id simply
    	  // leaves that control unwired.
    	  private void initControllerView(View v) {
    	        Resources res = getContext().getResources();
    	        mPlayDescription = res.getText(R.string.lockscreen_transport_play_description);
    	        mPauseDescription = res.getText(R.string.lockscreen_transport_pause_description);

    	        mPauseButton = (ImageButton) v.findViewById(R.id.pause);
    	        if (mPauseButton != null) {
    	            mPauseButton.requestFocus();
    	            mPauseButton.setOnClickListener(mPauseListener);
    	        }
    	        mFullScreenButton = (ImageButton) v.findViewById(R.id.full_screen);
    	        if (mFullScreenButton != null) {
    	            mFullScreenButton.setOnClickListener(mFullScreenListener);
    	        }
    	        updatePausePlay();
    	    }

    	  // Icon and accessibility text show the action a tap would take: pause while playing,
    	  // play otherwise.
    	  private void updatePausePlay() {
    	        if (mPauseButton == null)
    	            return;
    	        if (mVideoView.isPlaying()) {
    	            mPauseButton.setImageResource(R.drawable.ic_pause);
    	            mPauseButton.setContentDescription(mPauseDescription);
    	        } else {
    	            mPauseButton.setImageResource(R.drawable.ic_play);
    	            mPauseButton.setContentDescription(mPlayDescription);
    	        }
    	    }
    	  
    	  // Works on the VideoView directly rather than on the attached player control.
    	  private void doPauseResume() {
    	        if (mVideoView.isPlaying()) {
    	        	mVideoView.pause();
    	        } else {
    	        	mVideoView.start();
    	        }
    	        updatePausePlay();
    	    }

    	  
    	  // Filled by initControllerView; the full-screen button's icon is also swapped between
    	  // stretch and shrink by the toggle listener.
    	  public CharSequence mPlayDescription;
    	  public CharSequence mPauseDescription;
    	  public ImageButton mFullScreenButton;
    	  public ImageButton mPauseButton;
    	};
      // onPrepared calls setAnchorView again once the stream is ready, which builds the custom
      // controller view.
      mVideoView.setMediaController(vidControl);
      mVideoView.setOnClickListener(this);
      mVideoView.setOnPreparedListener(this);
      mVideoView.requestFocus();

      // Any scroll of the page hides the controller so it does not float over the list.
      scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

		@Override
		public void onScrollChanged() {
			vidControl.hide();
		}
      });
    }
    // One row per upcoming show, in the order calculateShows kept them.
    for (JsonElement showEl : shows) {
      JsonObject show = showEl.getAsJsonObject();
      View v = createShowView(mChannelList, show);
      mChannelList.addView(v);
    }
    
    // With no stored email the overlay is shown, and both touch listeners below consume every
    // event while it is visible; once it is gone they return false and touches pass through.
    if (StringUtils.isBlank(SMPrefUtils.getChannelEmail(this))) {
    	mOverlay.setVisibility(View.VISIBLE);
    	mEmailLabel.setText(getString(R.string.text_email_label, title));
    	scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mOverlay.getVisibility() == View.VISIBLE;
			}
		});
    	mVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mOverlay.getVisibility() == View.VISIBLE;
			}
		});
    	// Only the Done action is handled; it returns true even when the address fails the check,
    	// so the overlay and keyboard stay up for another try.
    	mEmailEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String mail = v.getText().toString();
					if (Pattern.matches("^.+@.+\\..{2,}$", mail)) {
						SMPrefUtils.setChannelEmail(SMChannelListActivity.this, mail);
						mOverlay.setVisibility(View.GONE);
						// onPrepared left the video paused while the overlay was up, so this
						// toggle resumes playback; a stream not yet prepared starts in onPrepared.
						View pause = vidControl == null ? null : vidControl.findViewById(R.id.pause);
						if (pause != null) { pause.performClick(); }
						// The email is URL-encoded into the newsletter URL template before the
						// POST request starts.
						String url = getString(R.string.conf_tv_channel_newsletter_url, Uri.encode(mail));
						Request<String> request = new PostRequest<String>(url);
						RequestService.getInstance().start(request, SMChannelListActivity.this);
						
						//Hide keyboard
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mEmailEdit.getWindowToken(), 0);
					}
					handled = true;
				}
				return handled;
			}
		});
    	// Focus goes to the email field so the user can type at once.
    	mEmailEdit.requestFocus();
    } else {
    	mOverlay.setVisibility(View.GONE);
    }
  }

  /**
   * Reads the reshaped fields from calculateShows: startTime is the display time, while startDate
   * and endDate are the raw server strings.
   */
  private View createShowView(ViewGroup container, JsonObject show) {
    String time = show.get("startTime").getAsString();
    String title = show.get("title").getAsString();
    String description = show.get("description").getAsString();
    boolean isLive = false;
    // A show is marked live when it started in the past and ends in the future; an unparseable
    // date leaves it not live.
    try {
      Date startDate = DateUtils.parseSecondaryServerDate(show.get("startDate").getAsString());
      Date endDate = DateUtils.parseSecondaryServerDate(show.get("endDate").getAsString());
      if (DateUtils.isInPast(startDate) && DateUtils.isInFuture(endDate)) {
        isLive = true;
      }
    } catch (ParseException e) {}
    // Exact, case-sensitive match on the type string.
    boolean isPartner = "Partner".equals(show.get("type").getAsString());
    
    // Inflated with the container for layout params but not attached; onCreate adds it.
    View v = mInflater.inflate(R.layout.list_item_show, container, false);

    // Blank fields leave the layout's default text in place.
    if (StringUtils.isNotBlank(time)) {
      ((TextView) v.findViewById(R.id.show_time_text)).setText(time);
    }
    v.findViewById(R.id.show_live_text).setVisibility(isLive ? View.VISIBLE : View.GONE);
    v.findViewById(R.id.show_partner_text).setVisibility(isPartner ? View.VISIBLE : View.GONE);
    if (StringUtils.isNotBlank(title)) {
      ((TextView) v.findViewById(R.id.show_title_text)).setText(title);
    }
    if (StringUtils.isNotBlank(description)) {
      ((TextView) v.findViewById(R.id.show_description_text)).setText(description);
    }
    
    return v;
  }

  /**
   * A missing intent or config extra leaves config and shows null; shows is only computed once
   * config is parsed.
   */
  private void setupData() {
    Intent intent = getIntent();
    if (intent != null) {
      String configString = intent.getStringExtra(INTENT_EXTRA_CONFIG);
      if (configString != null) {
        config = JsonUtils.jsonFromString(configString);
      }
      title = intent.getStringExtra(INTENT_EXTRA_TITLE);
    }
    
    if (config != null) {
      shows = calculateShows();
    }
  }

  /**
   * Keeps only programs whose end time is still ahead, so shows now running and later shows
   * remain.
   */
  private JsonArray calculateShows() {
    JsonArray shows = new JsonArray();

    for (JsonElement showEl : config.get("programs").getAsJsonArray()) {
      JsonObject show = showEl.getAsJsonObject();
      try {
        Date startDate = DateUtils.parseSecondaryServerDate(show.get("startTime").getAsString());
        Date endDate = DateUtils.parseSecondaryServerDate(show.get("endTime").getAsString());
        if (DateUtils.isInFuture(endDate)) {
          JsonObject showJson = new JsonObject();
          showJson.add("title", show.get("title"));
          showJson.add("description", show.get("description"));
          // The program's startTime is renamed: startTime now holds a display string such as 9:30
          // PM, while startDate and endDate keep the raw server values for the live check.
          showJson.add("startTime", new JsonPrimitive(DateUtils.format("h:mm a", startDate)));
          showJson.add("startDate", show.get("startTime"));
          showJson.add("endDate", show.get("endTime"));
          showJson.add("type", show.get("type"));
          shows.add(showJson);
        }
      } catch (ParseException e) {
          e.printStackTrace();
      }
    }
    return shows;
  }

  @Override
  public void onClick(View v) {
  }

  @Override
	public void onPrepared(MediaPlayer mp) {
		vidControl.setAnchorView(mVideoView);
		if (mOverlay.getVisibility() == View.GONE) {
			vidControl.findViewById(R.id.pause).performClick();
		} else {
			mVideoView.start();
			mVideoView.pause();
		}
	}
  
  @Override
  public void onBackPressed() {
	  if (isFullScreen) {
		  vidControl.findViewById(R.id.full_screen).performClick();
	  } else {
		  super.onBackPressed();
	  }
  }
}
