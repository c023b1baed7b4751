/*
 * Drives a full-screen MRAIDView interstitial: it builds the view at the real display size, loads
 * HTML into it, and relays the view's events to an MRAIDInterstitialListener. When built with a
 * ViewGroup, show only marks the view visible. Otherwise show launches MRAIDInterstitialActivity
 * and passes this controller to it through MRAIDData. The hosting activity then calls onCreate,
 * onConfigurationChanged and onDestroy. These attach the view, keep its frame and reported
 * orientation in step with the display, and unregister the controller. The activity set in
 * onCreate gates orientation changes, closing and link opening.
 */
package com.obtavel.android.sdk.internal.mraid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.obtavel.android.sdk.ObtaVelBrowser;

import java.util.Map;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class MRAIDInterstitialViewController implements MRAIDViewListener {

	private final Context context;
	private ViewGroup viewGroup;
	private MRAIDView mraidView;
	private MRAIDInterstitialListener listener;
	private Activity activity;

	/**
	 * The view is built on the group's application context. The stored group only makes show skip
	 * launching the activity.
	 */
	public MRAIDInterstitialViewController(ViewGroup viewGroup, MRAIDInterstitialListener listener) {
		this(viewGroup.getContext().getApplicationContext(), listener);
		this.viewGroup = viewGroup;
	}

	public MRAIDInterstitialViewController(Context context, MRAIDInterstitialListener listener) {
		this.context = context;
		this.listener = listener;

		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics size = new DisplayMetrics();
		display.getRealMetrics(size);

		// The frame starts at the full real display size, including system bars. onCreate and
		// onConfigurationChanged reset it.
		mraidView = new MRAIDView(context, new Rect(0, 0, size.widthPixels, size.heightPixels));
		mraidView.setPlacementType(MRAIDPlacementType.INTERSTITIAL);
		mraidView.setListener(this);
	}

	public void setListener(MRAIDInterstitialListener listener) {
		this.listener = listener;
	}

	/**
	 * Loads the markup into the view's inner WebView, using baseURL for relative links. The
	 * history URL is left null.
	 */
	public void loadHTML(String html, String baseURL) {
		mraidView.webView.loadDataWithBaseURL(baseURL, html, "text/html", "utf-8", null);
	}

	/**
	 * onShow fires before anything is displayed; onShown follows later from onCreate.
	 */
	public void show() {
		if (listener != null) {
			listener.onShow(this);
		}

		mraidView.setIsVisible(true);
		if (viewGroup == null) {
			Intent intent = new Intent(context, MRAIDInterstitialActivity.class);
			// NEW_TASK is required because the context is the application context, not an
			// activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Registers this controller and sends only its int key. The activity looks the key up
			// in its onCreate, and onDestroy removes the entry.
			intent.putExtra("interstitial", MRAIDData.getInstance().set(this));
			context.startActivity(intent);
		}
	}

	public void showCloseButton() {
		mraidView.closeButton.setVisibility(View.VISIBLE);
	}

	public void hideCloseButton() {
		mraidView.closeButton.setVisibility(View.GONE);
	}

	/**
	 * Does nothing until onCreate attaches an activity, and again once onDestroy clears it.
	 */
	public void updateOrientation() {
		if (activity != null) {
			boolean locked = MRAIDInterstitialActivity.getOrientationLocked(activity);
			boolean allow = mraidView.allowOrientationChange;
			MRAIDOrientation force = mraidView.forceOrientation;

			// A locked rotation setting overrides any forced orientation. For example, with
			// auto-rotation off and the screen in REVERSE_LANDSCAPE, the activity is pinned to
			// SENSOR_LANDSCAPE. It can still flip between the two landscape sides but cannot turn
			// portrait.
			if (locked || (!allow && force == MRAIDOrientation.NONE)) {
				// Keep the current orientation family
				switch (MRAIDInterstitialActivity.getScreenOrientation(activity)) {
					case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
					case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
						break;
					case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
					case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
						break;
					default:
						break;
				}
			} else {
				// Otherwise a forced orientation wins, and with none forced the sensor chooses
				// freely.
				if (force == MRAIDOrientation.PORTRAIT) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				} else if (force == MRAIDOrientation.LANDSCAPE) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				} else {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			}
		}
	}

	/**
	 * The view field is null afterwards, so no method that touches the view may be called after
	 * this.
	 */
	public void destroy() {
		mraidView.destroy();
		mraidView = null;
	}

	@Override
	public void onLoaded(MRAIDView mraidView) {
		if (listener != null) {
			listener.onLoaded(this);
		}
	}

	@Override
	public void onFailed(MRAIDView mraidView) {
		if (listener != null) {
			listener.onFailed(this);
		}
	}

	@Override
	public void onReorient(MRAIDView mraidView) {
		updateOrientation();
	}

	/**
	 * onExpand and onResize are empty, so those view requests have no effect on an interstitial.
	 */
	@Override
	public void onExpand(MRAIDView mraidView, Uri url) {
	}

	@Override
	public void onResize(MRAIDView mraidView) {
	}

	@Override
	public void onClose(MRAIDView mraidView) {
		if (listener != null) {
			listener.onDismiss(this);
		}
		// Only a host of the interstitial activity type is finished. Finishing it leads to the
		// activity's onDestroy, which sends onDismissed.
		if (activity != null && activity instanceof MRAIDInterstitialActivity) {
			activity.finish();
		}
	}

	@Override
	public void onOpen(MRAIDView mraidView, Uri url) {
		// Links open only while an activity is attached. The two zero arguments suppress the
		// transition animation.
		if (activity != null) {
			ObtaVelBrowser.open(activity, url.toString());
			activity.overridePendingTransition(0, 0);
		}
	}

	@Override
	public void onBridge(MRAIDView mraidView, String action, Map<String, String> params) {
		if (listener != null) {
			listener.onBridge(this, action, params);
		}
	}

	/**
	 * Called from the hosting activity's onCreate. The window feature must be requested before
	 * setContentView. The orientation is updated before the frame and orientation are sent to the
	 * page.
	 */
	public void onCreate(Activity activity) {
		this.activity = activity;
		if (activity != null && activity instanceof MRAIDInterstitialActivity) {
			activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			activity.setContentView(mraidView);
		}

		updateOrientation();

		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics size = new DisplayMetrics();
		display.getRealMetrics(size);
		mraidView.setFrame(new Rect(0, 0, size.widthPixels, size.heightPixels));

		// Reports the orientation to the page in degrees: 0 for portrait, 180 for reverse
		// portrait, 90 for landscape and -90 for reverse landscape. Any other orientation sends
		// nothing.
		switch (MRAIDInterstitialActivity.getScreenOrientation(activity)) {
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
				mraidView.inject(String.format("mraid.orientation.set(%s)", 0));
				break;
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
				mraidView.inject(String.format("mraid.orientation.set(%s)", 180));
				break;
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
				mraidView.inject(String.format("mraid.orientation.set(%s)", 90));
				break;
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
				mraidView.inject(String.format("mraid.orientation.set(%s)", -90));
				break;
			default:
				break;
		}
		if (listener != null) {
			listener.onShown(this);
		}
	}

	/**
	 * Called from the activity's onDestroy. Clearing the activity stops the orientation, close and
	 * open calls from acting, and the registry entry added by show is removed.
	 */
	public void onDestroy(Activity activity) {
		this.activity = null;
		MRAIDData.getInstance().remove(this);
		if (listener != null) {
			listener.onDismissed(this);
		}
	}

	/**
	 * Uses the same degree mapping as onCreate, but here the orientation is sent to the page
	 * before the frame is resized.
	 */
	public void onConfigurationChanged(Activity activity, Configuration configuration) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics size = new DisplayMetrics();
		display.getRealMetrics(size);
		switch (MRAIDInterstitialActivity.getScreenOrientation(activity)) {
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
				mraidView.inject(String.format("mraid.orientation.set(%s)", 0));
				break;
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
				mraidView.inject(String.format("mraid.orientation.set(%s)", 180));
				break;
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
				mraidView.inject(String.format("mraid.orientation.set(%s)", 90));
				break;
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
				mraidView.inject(String.format("mraid.orientation.set(%s)", -90));
				break;
			default:
				break;
		}
		mraidView.setFrame(new Rect(0, 0, size.widthPixels, size.heightPixels));
	}

	/**
	 * This method is empty, and the activity does not call super for back presses, so the back key
	 * does nothing while the interstitial is shown.
	 */
	void onBackPressed(Activity activity) {
	}

	
}
