/*
 * Builds the on-screen view for a blog article. It fills in the author name and round thumbnail,
 * the title and a 16:9 header image, then adds a WebView that shows the article's mobile body
 * inside generated HTML with inline CSS and script. Before loading, the body is rewritten:
 * self-closed img tags are wrapped to span the full width, and YouTube and Vimeo iframes become
 * thumbnails whose links carry an in-app marker. The WebView's client catches every navigation,
 * sending marker links to the video player and all others to an ACTION_VIEW intent.
 */
package com.renrador.smandroid.ui.factory;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrador.smandroid.R;
import com.renrador.smandroid.data.delegate.ImageViewDelegate;
import com.renrador.smandroid.data.dom.article.SMArticleBlog;
import com.renrador.smandroid.data.factory.SMImageFactory;
import com.renrador.smandroid.ui.activity.AbstractBaseActivity;
import com.renrador.smandroid.ui.activity.BroadsheetActivity;
import com.renrador.smandroid.ui.utils.VideoUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class SMBlogLayoutFactory extends SMDefaultLayoutFactory<SMArticleBlog> {

	private static final int FONT_SIZE = 16;
	/**
	 * Group 1 is the platform and group 2 the id up to the next underscore; for example
	 * "...//SMOPENVIDEO_YOUTUBE_abc_" gives YOUTUBE and abc.
	 */
	private static final String OPEN_VIDEO_LINK_REGEXP = ".*?//SMOPENVIDEO_(YOUTUBE|VIMEO)_(.*?)_.*";
	/**
	 * The trailing underscore marks where the id ends, so OPEN_VIDEO_LINK_REGEXP can cut the id
	 * out.
	 */
	private static final String OPEN_VIDEO_LINK_YOUTUBE = "//SMOPENVIDEO_YOUTUBE_%s_";
	private static final String OPEN_VIDEO_LINK_VIMEO = "//SMOPENVIDEO_VIMEO_%s_";

	/**
	 * Doubled to 16 to set the body's side margins in pixels; full-width containers use the same
	 * value as negative margins to cancel them.
	 */
	private final int htmlGapM = 8;
	
	public SMBlogLayoutFactory(BroadsheetActivity activity, ViewGroup container) {
		super(activity, container);
	}
	
	public View addView(final SMArticleBlog article) {
		final View blogLayout = getLayoutInflater().inflate(R.layout.article_blog, container, false);
        // Uses the field activity, which setBlogData receives as its first argument.
        setBlogData(activity, blogLayout, article);
		
		container.addView(blogLayout);
		return blogLayout;
	}
	
	public void setBlogData(final AbstractBaseActivity activity, View blogLayout, final SMArticleBlog article) {

		final int color = activity.getResources().getColor(R.color.black);

		blogLayout.findViewById(R.id.article_footer_bottom).setBackgroundColor(activity.getResources().getColor(R.color.transparent));
		
		// The author must be non-null; if the name is blank, the view keeps its layout defaults
		// and gets no click listener.
		String text = article.getAuthor().getName();
		if (StringUtils.isNotBlank(text)) {
			((TextView)blogLayout.findViewById(R.id.article_footer_username)).setText(text);
			((TextView)blogLayout.findViewById(R.id.article_footer_username)).setTextColor(color);
			blogLayout.findViewById(R.id.article_footer_username).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					triggerAuthor(v, article, activity);
				}
			});
		}
		
		text = article.getAuthor().getThumbUrl();
		if (StringUtils.isNotBlank(text)) {
			SMImageFactory.getFactory().getImage(text, new ImageViewDelegate(activity, (ImageView) blogLayout.findViewById(R.id.article_footer_img)).setCutImageRound(true), activity);
			blogLayout.findViewById(R.id.article_footer_img).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					triggerAuthor(v, article, activity);
				}
			});
		}
		
		text = article.getTitle();
		if (StringUtils.isNotBlank(text)) {        	
			((TextView)blogLayout.findViewById(R.id.article_blog_title)).setText(text);
		}
		
		text = article.getImageURL();
		if (StringUtils.isNotBlank(text)) {
        	final ImageViewDelegate delegate = new ImageViewDelegate(activity, (ImageView) blogLayout.findViewById(R.id.article_blog_img));
        	// Declares a 16:9 source so the delegate can fix the view height from that aspect.
        	delegate.setFixImageHeightBasedOnAspect(true);
        	delegate.setSourceWidth(16);
        	delegate.setSourceHeight(9);
        	SMImageFactory.getFactory().getImage(text, delegate, activity);
		}
		
		// Each call appends a new WebView, so filling the same layout twice leaves two.
		final ViewGroup webViewContainer = (ViewGroup) blogLayout.findViewById(R.id.article_blog_content);
		final WebView webView = setupWebView(article);
		webView.setScrollContainer(true);
		webViewContainer.addView(webView);
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private WebView setupWebView(final SMArticleBlog blogArticle) {
		WebView view = new WebView(activity);
		view.setBackgroundColor(Color.TRANSPARENT);
		// setLayerType exists only from API 11, hence the version guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint());
		}
		view.getSettings().setJavaScriptEnabled(true);
		view.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
		view.setWebChromeClient(new WebChromeClient());
		view.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.matches(OPEN_VIDEO_LINK_REGEXP)) {
					openVideoLink(url);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					activity.startActivityWithDefaultAnimation(intent);
				}
				// Returning true stops the WebView from loading any URL itself, so every tapped
				// link leaves the page.
				return true;
			}
		});
		final String blogHtml = getWebViewContent(blogArticle);
		// Relative URLs in the page, such as the font files in the style, resolve against this
		// base URL.
		view.loadDataWithBaseURL("http://blog.example", blogHtml, "text/html", Xml.Encoding.UTF_8.toString(), "");

		return view;
	}

	private String getWebViewContent(SMArticleBlog blogArticle) {
		// Placeholders take the style, the script and the body, in that order.
		String blogHtml = "<html><head>%s%s</head><body>%s</body></html>";
		final String style = getWebViewStyle();
		final String script = getWebViewScript();
		final String body = getWebViewBody(blogArticle);
		return String.format(blogHtml, style, script, body);
	}

	private String getWebViewStyle(){
		// Drops the resource string's first character and puts '#' in front.
		String textColour = "#" + activity.getResources().getString(R.string.A).substring(1);
		// %1$s is the text colour, %2$s the font size and %3$s the side gap; %% gives a literal
		// percent sign once formatted.
		String style = "<style  type='text/css'>@font-face { font-family:Roboto-Regular; src: url('fonts/roboto_regular.ttf'); }b { font-family:Roboto-Bold; src: url('fonts/roboto_bold.ttf');}* { color:%1$s; }body {margin: 0; padding: 0; background: transparent; font-size:%2$spx; margin-left:%3$spx; margin-right:%3$spx; }a { word-break:break-all; }a:link {color:%1$s;}a:visited {color:%1$s;}img {border:0;}.fullwidthContainer { display:block; margin-left:-%3$spx; margin-right:-%3$spx; } .fullwidth { display:block; width: 100%%; margin: 0; } .fullwidth + .fullwidth { margin-top: 10px; }.smvideoanchor { position:relative; display:block; }img.smvideoplay { z-index:2; position:block; margin:auto; }.bold { font-weight: bold; }</style>";
		// With FONT_SIZE 16 and htmlGapM 8, the body gets a 16px font and 16px side margins.
		return String.format(style, textColour, FONT_SIZE, htmlGapM*2);
	}

	private String getWebViewScript(){
		// vimeoLoadingThumb adds a JSONP script whose callback showThumb sets the src of the img
		// with id 'vimeo-' plus the video id, the id that vimeoReplacement gives the thumbnail.
		String script = "<script type='text/javascript'>function vimeoLoadingThumb(id){var url = 'http://vimeo.com/api/v2/video/' + id + '.json?callback=showThumb';var id_img = 'vimeo-' + id;var script = document.createElement( 'script' );script.type = 'text/javascript';script.src = url;document.getElementById(id_img).appendChild(script);}function showThumb(data){var id_img = 'vimeo-' + data[0].id;document.getElementById(id_img).src = data[0].thumbnail_large;}</script>";
		return script;
	}

	private String getWebViewBody(SMArticleBlog blogArticle) {
		// Matches lazily from "<img" to the first "/>", so only tags closed with "/>" get wrapped.
		String imageRegex = "\\Q<img\\E.+?\\Q/>\\E";
		String youtubeIdRegex = "\\Q<iframe\\E.+?\\Qyoutube.com\\E.*?\\Qembed/\\E(.+?)[\"|/|\\?].*?\\Q</iframe>\\E";
		String vimeoIdRegex = "\\Q<iframe\\E.+?\\Qvimeo.com\\E.*?\\Qvideo/\\E(.+?)[\"|/|\\?].*?\\Q</iframe>\\E";
		
		// $0 puts the whole matched img tag back inside the container.
		String imageReplacement = "<div class='fullwidthContainer'>$0</div>";
		// The first %s is the marker link and the second the id used in the thumbnail URL.
		String youtubeReplacement = "<div class='fullwidthContainer'><a class='smvideoanchor' href='%s'><img class='smvideoimage fullwidth' src='http://img.youtube.com/vi/%s/0.jpg' /><img class='smvideoplay' src='file:///android_asset/imgs/btn_play.png' /></a></div>";
		// Takes three values: the marker link, then the id twice, for the element id and for the
		// loader call.
		String vimeoReplacement = "<div class='fullwidthContainer'><a class='smvideoanchor' href='%s'><img class='smvideoimage fullwidth' id='vimeo-%s' src='' /><img class='smvideoplay' src='file:///android_asset/imgs/btn_play.png' /></a><script>vimeoLoadingThumb('%s');</script></div>";
		
		// The body must not be null, because Pattern.matcher rejects null input.
		String body = blogArticle.getBodyMobile();
		
		Pattern pattern = Pattern.compile(imageRegex);
		Matcher matcher = pattern.matcher(body);
		// Images are wrapped before the video passes, so the img tags those passes insert are not
		// wrapped again.
		body = matcher.replaceAll(imageReplacement);
		
		// Embedded video iframes become a thumbnail linking to an in-app video link
		pattern = Pattern.compile(youtubeIdRegex);
		matcher = pattern.matcher(body);
		while(matcher.find()){
			String id = matcher.group(1);
			// replaceFirst replaces the first match in the whole current body, and the inserted
			// markup holds no iframe, so each pass removes one iframe and the loop ends.
			body = matcher.replaceFirst(String.format(
					youtubeReplacement,
					String.format(OPEN_VIDEO_LINK_YOUTUBE, id),
					id));
			// A new matcher is needed because body now refers to the rewritten string.
			matcher = pattern.matcher(body);
		}
		
		pattern = Pattern.compile(vimeoIdRegex);
		matcher = pattern.matcher(body);
		while(matcher.find()){
			String id = matcher.group(1);
			body = matcher.replaceFirst(String.format(
					vimeoReplacement,
					String.format(OPEN_VIDEO_LINK_VIMEO, id),
					id, id));
			matcher = pattern.matcher(body);
		}
		
		return body;
	}

	private void openVideoLink(String url) {
		Pattern pattern = Pattern.compile(OPEN_VIDEO_LINK_REGEXP);
		Matcher matcher = pattern.matcher(url);
		// For a URL without line breaks the pattern spans the whole string, so the loop runs once.
		while(matcher.find()){
			String type = matcher.group(1);
			if ("YOUTUBE".equals(type)){
				// Only the platform and the id are passed; the last two arguments are null.
				VideoUtils.startVideoActivity(activity,VideoUtils.VideoPlatform.YOUTUBE, matcher.group(2), null, null);
			} else if("VIMEO".equals(type)){
				VideoUtils.startVideoActivity(activity, VideoUtils.VideoPlatform.VIMEO, matcher.group(2), null, null);
			}
		}
	}

}
