package com.renrador.smandroid.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrador.smandroid.R;
import com.renrador.smandroid.SMAndroid;
import com.renrador.smandroid.SMAndroidConstants;
import com.renrador.smandroid.data.delegate.ImageViewDelegate;
import com.renrador.smandroid.data.factory.SMImageFactory;

import org.apache.commons.lang3.StringUtils;

import roboguice.util.Ln;

/**
 * Screen helpers shared by the activities, fragments and views: animated starts and finishes,
 * toasts, simple text views, screen size, blurred screenshots, colours, ratio heights and maps.
 */
public class ViewUtils {

	/** A 16:9 banner or map is the screen width divided by this. */
	public static final float BANNER_RATIO = 1.7777778F;
	/** Screenshots are shrunk by this factor before blurring, which also keeps the intent extra small. */
	private static final int SCREENSHOT_SCALE = 8;
	private static final int BLUR_RADIUS = 3;
	/** Laid over the blur, so the white text of the screens that use it stays readable. */
	private static final int SCREENSHOT_SHADE = 0xB0000000;

	/*
	 * Activity starts and finishes
	 */

	public static void startActivityWithDefaultAnimation(Intent intent, Activity activity) {
		activity.startActivity(intent);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public static void startActivityWithNoAnimation(Intent intent, Activity activity) {
		activity.startActivity(intent);
		activity.overridePendingTransition(0, 0);
	}

	public static void startActivityWithSlideUpAnimation(Intent intent, Activity activity) {
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_up, android.R.anim.fade_out);
	}

	public static void startActivityWithSlideLeftAnimation(Intent intent, Activity activity) {
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	public static void startActivityForResultWithDefaultAnimation(Intent intent, int requestCode, Activity activity) {
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public static void startActivityForResultWithSlideLeftAnimation(Intent intent, int requestCode, Activity activity) {
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * The reverse of the slide-left start: the closing screen leaves to the right.
	 */
	public static void finishWithSlideRightAnimation(Activity activity) {
		activity.finish();
		activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	/*
	 * Toasts
	 */

	public static void showToast(Activity activity, String text) {
		showToast(activity, text, null, Toast.LENGTH_SHORT);
	}

	public static void showToast(Activity activity, String text, int icon) {
		showToast(activity, text, icon, Toast.LENGTH_SHORT);
	}

	/**
	 * A null or non-positive icon shows the text alone; otherwise the icon stands left of the
	 * text. Safe to call from any thread: the toast is shown on the activity's UI thread.
	 */
	public static void showToast(final Activity activity, final String text, final Integer icon, final int duration) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(activity, text, duration);
				if (icon != null && icon > 0) {
					TextView view = new TextView(activity);
					view.setText(text);
					view.setTextColor(Color.WHITE);
					view.setBackgroundColor(0xCC000000);
					int pad = DisplayUnit.DP.toPixels(10);
					view.setPadding(pad, pad, pad, pad);
					view.setCompoundDrawablePadding(pad);
					view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
					toast.setView(view);
				}
				toast.show();
			}
		});
	}

	/*
	 * Views
	 */

	/**
	 * A full-width text view; marginTop, in pixels, is left out when null.
	 */
	public static View createTextView(String text, Integer marginTop, Context context) {
		TextView textView = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		if (marginTop != null) {
			params.topMargin = marginTop;
		}
		textView.setLayoutParams(params);
		textView.setText(text);
		return textView;
	}

	/**
	 * Width (x) and height (y) of the screen in pixels.
	 */
	public static Point getScreenSize() {
		DisplayMetrics metrics = SMAndroid.getApplication().getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * Draws the activity's window at 1/8 size and box-blurs it, for use as the background of the
	 * next screen, shaded dark. Returns null when the window has no size yet.
	 */
	public static Bitmap takeBlurredScreenshotForBackground(Activity activity) {
		View root = activity.getWindow().getDecorView();
		int w = root.getWidth() / SCREENSHOT_SCALE;
		int h = root.getHeight() / SCREENSHOT_SCALE;
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.scale(1f / SCREENSHOT_SCALE, 1f / SCREENSHOT_SCALE);
		root.draw(canvas);
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		pixels = boxBlur(boxBlur(pixels, w, h, true), w, h, false);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		canvas.drawColor(SCREENSHOT_SHADE);
		return bitmap;
	}

	/**
	 * One pass of a box blur, along rows or along columns; each channel becomes the mean over
	 * BLUR_RADIUS pixels on either side, clamped at the edges.
	 */
	private static int[] boxBlur(int[] in, int w, int h, boolean horizontal) {
		int[] out = new int[in.length];
		int lines = horizontal ? h : w;
		int length = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - BLUR_RADIUS); k <= Math.min(length - 1, i + BLUR_RADIUS); k++) {
					int p = in[horizontal ? line * w + k : k * w + line];
					a += p >>> 24;
					r += (p >> 16) & 0xFF;
					g += (p >> 8) & 0xFF;
					b += p & 0xFF;
					n++;
				}
				out[horizontal ? line * w + i : i * w + line] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
		return out;
	}

	/**
	 * Parses "#RRGGBB", "#AARRGGBB" or the same without "#"; null when the text is not a colour.
	 */
	public static Integer parseColour(String colour) {
		String s = StringUtils.trim(colour);
		if (StringUtils.isBlank(s)) {
			return null;
		}
		try {
			return Color.parseColor(s.startsWith("#") ? s : "#" + s);
		} catch (IllegalArgumentException e) {
			Ln.w("Not a colour: %s", colour);
			return null;
		}
	}

	/**
	 * Gives the view the height that keeps the source's w:h ratio at the view's width (or the
	 * screen width before it is laid out). Posted to the view, so it may be called off the UI
	 * thread.
	 */
	public static void setHeightBasedOnRatio(final ImageView imageView, final int w, final int h) {
		if (imageView == null || w <= 0 || h <= 0) {
			return;
		}
		imageView.post(new Runnable() {
			@Override
			public void run() {
				int width = imageView.getWidth() > 0 ? imageView.getWidth() : getScreenSize().x;
				ViewGroup.LayoutParams params = imageView.getLayoutParams();
				if (params != null) {
					params.height = (int) ((long) width * h / w);
					imageView.setLayoutParams(params);
				}
			}
		});
	}

	/*
	 * Maps
	 */

	/**
	 * Opens a maps app at latlng with label as the pin's name. A blank latlng searches for the
	 * label instead.
	 */
	public static void startMapsApp(Activity activity, String latlng, String label) {
		String query = StringUtils.isNotBlank(latlng) ? StringUtils.deleteWhitespace(latlng)
				+ (StringUtils.isNotBlank(label) ? "(" + label + ")" : "") : StringUtils.defaultString(label);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(query)));
		startActivityWithDefaultAnimation(intent, activity);
	}

	/**
	 * Loads a Google static map of latlng into mapImage, sized as a full-width 16:9 banner (the
	 * same rule as LocationActivity). The two views given are shown on success and hidden when
	 * the map cannot be had.
	 */
	public static void setUpStaticMap(Activity activity, ImageView mapImage, String latlng, final View view1, final View view2) {
		String urlBase = activity.getResources().getString(R.string.conf_googlemaps_static_url_base);
		int mapWidth = getScreenSize().x;
		int mapHeight = (int) (mapWidth / BANNER_RATIO);

		mapImage.getLayoutParams().width = mapWidth;
		mapImage.getLayoutParams().height = mapHeight;

		final String reqUrl = String.format(urlBase, latlng, mapWidth, mapHeight, latlng, SMAndroidConstants.GOOGLEMAPS_STATIC_API_KEY);
		ImageViewDelegate delegate = new ImageViewDelegate(activity, mapImage) {
			private static final long serialVersionUID = 2867307585573447061L;

			@Override
			public void success(Bitmap response) {
				super.success(response);
				setVisibility(response != null ? View.VISIBLE : View.GONE);
			}

			@Override
			public void failure(Exception ex) {
				Ln.e(ex, "Failed to retrieve map. Url: %s", reqUrl);
				setVisibility(View.GONE);
			}

			private void setVisibility(int visibility) {
				if (view1 != null) {
					view1.setVisibility(visibility);
				}
				if (view2 != null) {
					view2.setVisibility(visibility);
				}
			}
		};
		SMImageFactory.getFactory().getImage(reqUrl, delegate, SMImageFactory.CacheType.TMPCACHE, activity);
	}
}
