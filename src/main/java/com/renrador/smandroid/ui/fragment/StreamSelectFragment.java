package com.renrador.smandroid.ui.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renrador.smandroid.R;
import com.renrador.smandroid.SMAndroidConstants;
import com.renrador.smandroid.data.audit.SMAudit;
import com.renrador.smandroid.data.delegate.Delegate;
import com.renrador.smandroid.data.delegate.ImageViewDelegate;
import com.renrador.smandroid.data.dom.article.SMArticle;
import com.renrador.smandroid.data.dom.conf.SMBanner;
import com.renrador.smandroid.data.dom.conf.SMConfiguration;
import com.renrador.smandroid.data.dom.conf.SMStream;
import com.renrador.smandroid.data.factory.SMArticleFactory;
import com.renrador.smandroid.data.factory.SMConfigFactory;
import com.renrador.smandroid.data.factory.SMImageFactory;
import com.renrador.smandroid.data.factory.SMResourceFactory;
import com.renrador.smandroid.data.preferences.Preferences;
import com.renrador.smandroid.ui.activity.BroadsheetActivity;
import com.renrador.smandroid.ui.listener.SMResourceUpdatedListener;
import com.renrador.smandroid.ui.utils.ViewUtils;
import com.renrador.smandroid.ui.view.SMBannerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

public class StreamSelectFragment extends RoboFragment implements SMResourceUpdatedListener {

	@InjectView(R.id.streamselect_boxholder)
	private LinearLayout view;
	@InjectView(R.id.streamselect_scrollview)
	private ScrollView scrollView;
		
	
	private static final long STREAM_ARTICLE_CACHE_THRESHOLD_MILLIS = SMAndroidConstants.STREAMSELECT_STREAMS_CACHE_UPDATE_THRESHOLD_MINUTES * 60 * 1000L;
	
	
	private FragmentActivity myActivity;

	
	private SMConfiguration conf;
	private boolean retrievingConf;

	private ArrayList<UIStream> streams = new ArrayList<UIStream>();
	private HashMap<View,UIStream> streamsMap = new HashMap<View,UIStream>();
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		myActivity = getActivity();
		
		return inflater.inflate(R.layout.fragment_streamselect, container, false);
	}
	
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        // this ensures that the configuration will download/update only after the view has been setup
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@SuppressWarnings("deprecation")
			@Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                retrieveConfiguration();
            }
        });
		Ln.d("onCreate(); finished");
	}

	@Override
	public void onResume() {
		super.onResume();
		
		for (UIStream s : streams) {
			updateCounter(s, s.articles);
		}
	}

	@Override
	public void onResourcesUpdated() {
		myActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Ln.d("onResourcesUpdated");
				retrieveConfiguration();
			}
		});
	}


	
	private void retrieveConfiguration() {
		Ln.d("retrieveConfiguration() started");

		Ln.d("retrieveConfiguration(); conf == null ? %s", (conf == null));
		Delegate<SMConfiguration> delegate = new Delegate<SMConfiguration>() {
			private static final long serialVersionUID = -3158653787543310686L;
			@Override public void success(final SMConfiguration response) {
				onConfigReceived(response);
				retrievingConf = false;
			}
			@Override public void failure(final Exception e) {
				retrievingConf = false;
				if (!(e instanceof SMResourceFactory.DownloadInProgressException)) {
					Ln.e(e, "Error retrieving configuration." );
				}
			}
		};
		if (!retrievingConf) {
			retrievingConf = true;
			SMConfigFactory.getFactory().getConfiguration(myActivity, delegate );
		}
	}
	
	
	private void onConfigReceived(final SMConfiguration conf) {
		String checksum = null;
		if (null != conf) checksum = conf.getConfigurationChecksum();
		Ln.d("onConfigReceived(%s) started.", checksum);
		if (null != conf) {
			if (isAdded()) {
				this.conf = conf;
				List<SMStream> streamList = new ArrayList<SMStream>();
				if (CollectionUtils.isNotEmpty(conf.getStreamList())) {
					streamList.addAll(conf.getStreamListForHome(conf));
					
					List<SMStream[]> streamTiles = new ArrayList<SMStream[]>();
					for (int i = 0; i<streamList.size(); i++) {
						SMStream smStream = streamList.get(i);
						Ln.v("Stream with id %s", smStream.getStreamId());
						if (!StringUtils.equalsIgnoreCase(smStream.getWidth(), "FULL") && (i != streamList.size() - 1)) {
							SMStream smStream2 = streamList.get(i + 1);
							streamTiles.add(new SMStream[] { smStream, smStream2 });
							i++;
						} else {
							streamTiles.add(new SMStream[] { smStream });
						}
					}
					final float spacing = 10;
					final int tileSize = (int) ((scrollView.getHeight() - (2 * spacing) - (streamTiles.size() > 3 ? 20 : 0)) / 3);
					if (!streamTiles.isEmpty()) {
						view.removeAllViews();
						// the counters below are matched to the tiles by index: only the new tiles count
						streams.clear();
					}
					for (int row = 0; row < streamTiles.size(); row++) {
						SMStream[] rowItems = streamTiles.get(row);
						final int width = (scrollView.getWidth() - ((rowItems.length - 1)/4))/rowItems.length;
						LinearLayout rowLayout = new LinearLayout( myActivity );
						rowLayout.setOrientation(LinearLayout.HORIZONTAL);
						rowLayout.setGravity(Gravity.CENTER);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
						rowLayout.setLayoutParams(lp);
						for (int col = 0; col < rowItems.length; col++) {
							SMStream smStream = rowItems[col];
							final UIStream s = new UIStream(rowLayout);
							s.setDimensions(width,tileSize);
							s.setLeftRightEdge(col==0, (rowItems.length == 1 || col == 1));
							if( !StringUtils.equals(s.streamId, smStream.getStreamId() ) ) { s.streamId = smStream.getStreamId(); }
							if( !StringUtils.equals(s.eventId, smStream.getEventId() ) ) { s.eventId = smStream.getEventId(); }
							if( !StringUtils.equalsIgnoreCase(s.actionId, smStream.getActionId() ) ) { s.actionId = smStream.getActionId(); }
							if( !StringUtils.equalsIgnoreCase(s.actionType, smStream.getActionType()) ) { s.actionType = smStream.getActionType(); }
							if( s.text.getText() == null || !s.text.getText().equals( smStream.getName() ) ) { s.text.setText( smStream.getName() ); }
							if( s.subtext.getText() == null || !s.subtext.getText().equals( smStream.getSubtext() ) ) { s.subtext.setText( smStream.getSubtext() ); }
							if (!StringUtils.equals(s.imageUrl,  smStream.getThumbUrl())) {  SMImageFactory.getFactory().getImageUsingCache(smStream.getThumbUrl(), new ImageViewDelegate(myActivity, s.image), myActivity); }

							s.image.setOnClickListener(new View.OnClickListener() {
								public void onClick(final View v) {
									triggerStream(v);
								}
							});
							
							streams.add(s);
							streamsMap.put(s.image, s);
							rowLayout.addView(s.layout, width, tileSize);
						}
						view.addView(rowLayout);
					}
					for (int i = 0; i < streamList.size(); i++) {
						SMStream smStream = streamList.get(i);
						UIStream stream = null;
						if (streams.size() > i) {
							stream = streams.get(i);
						}
						if (null != stream && stream.updateLock.tryLock()) {
							updateStreamCacheAndCounter(stream, smStream.createFactory());
						}
					}

				}
			}
        }
	}

	private void updateStreamCacheAndCounter(final UIStream s, final SMArticleFactory factory) {
		final long started = new Date().getTime();
		
		long timeDif = (new Date()).getTime() - Preferences.getStreamLastUpdatedTime(s.streamId).getTime();
		if (timeDif < STREAM_ARTICLE_CACHE_THRESHOLD_MILLIS) {
			if (s.articles == null) {
				// get articles from cache for counter
				Delegate<ArrayList<SMArticle>> countCacheArticlesDelegate = new Delegate<ArrayList<SMArticle>>(){
					private static final long serialVersionUID = 1135885947939908595L;
					@Override
					public void success(ArrayList<SMArticle> response) {
						Ln.d("updateStreamCacheAndcounter(%s,...) : cache articles received. Time Elapsed: %s millis", s.streamId, (new Date().getTime() - started)); 
						onStreamUpdateFinished(s, response, true, false);
					}
					@Override
					public void failure(Exception e) {
						Ln.w(e, "Failed to get articles from cache to populate counter. StreamId: %s. Time Elapsed: %s millis", s.streamId, (new Date().getTime() - started));
						onStreamUpdateFinished(s, null, false, false);
					}
				}; 
				factory.getArticlesFromCache(countCacheArticlesDelegate);
			} else {
				Ln.d("updateStreamCacheAndCounter(%s) : articles are up to date - using instance data, no decoding needed", s.streamId); 
				onStreamUpdateFinished(s, s.articles, true, false);
			}
		} else {
			retrieveConfiguration();
			// get new articles for cache and counter
			Delegate<ArrayList<SMArticle>> countNewArticlesDelegate = new Delegate<ArrayList<SMArticle>>(){
				private static final long serialVersionUID = -7019277868033418928L;
				@Override
				public void success(ArrayList<SMArticle> response) {
					Ln.d("updateStreamCacheAndcounter(%s,...) : new articles received. Time Elapsed: %s millis", s.streamId, (new Date().getTime() - started)); 
					onStreamUpdateFinished(s, response, true, true);
				}
				@Override
				public void failure(Exception e) {
					Ln.w(e, "Failed to get new articles to populate counter. StreamId: %s. Time Elapsed: %s millis", s.streamId, (new Date().getTime() - started));
					onStreamUpdateFinished(s, null, false, true);
				}
			};
			factory.getNewArticles(countNewArticlesDelegate,myActivity);
		}
	}
	
	private void onStreamUpdateFinished(final UIStream s, final ArrayList<SMArticle> response, final boolean success, final boolean newArticles ) {
		updateCounter(s, response);
		s.updateLock.unlock();
	}

	private void updateCounter(final UIStream s, final List<SMArticle> response) {
		final int maxArticles = SMAndroidConstants.DEFAULT_REQUEST_ARTICLES_COUNT-1;
		Integer newArticlesCount = 0;
		if (null != response && !response.isEmpty()) {
			String lastAccessedId = Preferences.getStreamLastAccessedId(s.streamId);
			Ln.d("updateCounter(%s,notEmpty); lastAccessedId: %s", s.streamId, lastAccessedId);
			for (SMArticle smArticle : response) {
				if (null == smArticle) continue;
				if (null != lastAccessedId && StringUtils.equals(lastAccessedId, smArticle.getArticleId())) break;
				
				newArticlesCount++;
				if (newArticlesCount > maxArticles) {
					break;
				}
			}
			s.counter.setText(newArticlesCount > maxArticles ? maxArticles + "+" : newArticlesCount.toString());
			s.counter.setVisibility(newArticlesCount > 0 ? View.VISIBLE : View.GONE);
		} else {
			Ln.d("updateCounter(%s,empty)", s.streamId);
		}
	}

    public void triggerStream(final View v) {
    	if (null != conf) {
			// lookup stream by imageview
			UIStream stream = streamsMap.get(v);
			String streamId = null;
			if (null != stream) {
				streamId = stream.streamId;
			}
			
			if (stream.actionType == null || SMBanner.SMBannerActionType.STREAM.name().equalsIgnoreCase(stream.actionType) || SMBanner.SMBannerActionType.SOCIAL_MEDIA.name().equalsIgnoreCase(stream.actionType)) {
				Ln.d("triggerStream(); id: %s;", streamId);
				SMAudit.audit(SMAudit.Action.OPEN_STREAM, streamId);
				Intent broadsheetIntent = new Intent(myActivity, BroadsheetActivity.class);
				if (StringUtils.isNotBlank(streamId)) {
					broadsheetIntent.putExtra("INTENT_EXTRA_STREAMID", streamId);
				} else if (StringUtils.isNotBlank(stream.actionId)) {
					broadsheetIntent.putExtra("INTENT_EXTRA_UID", "");
					broadsheetIntent.putExtra("INTENT_EXTRA_TAGS_ARRAY", stream.actionId.split(","));
				}
				broadsheetIntent.putExtra("INTENT_EXTRA_PAGE_TITLE", stream.text.getText());
				ViewUtils.startActivityWithSlideLeftAnimation(broadsheetIntent, myActivity);
				
				stream.counter.setVisibility(View.GONE);
			} else {
				SMBannerView.triggerAction(v, stream.actionType, stream.actionId, myActivity);
			}
    	}
    }
    
    private final class UIStream {
    	private String streamId;
    	private String eventId;
    	private String actionId;
    	private String actionType;
    	private String imageUrl;
    	private final ImageView image;
    	private final TextView text;
    	private final TextView subtext;
		private final TextView counter;
    	private RelativeLayout layout;
    	private ArrayList<SMArticle> articles;
    	private final Lock updateLock = new ReentrantLock();
    	
    	
    	public UIStream(ViewGroup container) {
    		layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.stream_tile_view, container, false);
    		image = (ImageView)layout.findViewById(R.id.st_image);
			text  = (TextView)layout.findViewById(R.id.st_text);
			subtext  = (TextView)layout.findViewById(R.id.st_subtext);
			counter = (TextView)layout.findViewById(R.id.st_counter);
		}
    	
    	
    	public void setDimensions(final int width, final int height) {
    		layout.getLayoutParams().height = height;
    		layout.getLayoutParams().width = width;
    		layout.requestLayout();

    	}
    	public void setLeftRightEdge(boolean isLeft, boolean isRight) {
    		layout.setPadding(isLeft ? 0 : layout.getPaddingLeft(), layout.getPaddingTop(), !isRight ? layout.getPaddingRight() : 0, layout.getPaddingBottom());
    		layout.requestLayout();
    	}
    }

}
