/*
 * Full-screen activity that hosts an interstitial controller. It finds the controller in MRAIDData
 * by the int key in its "interstitial" extra and forwards creation, destruction, configuration
 * changes and back presses to it. It also provides static helpers that report whether the user has
 * locked auto-rotation and which concrete screen orientation the display is in now. If the key
 * resolves to nothing, the activity stays empty and every forwarded call is skipped.
 */
package com.obtavel.android.sdk.internal.mraid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class MRAIDInterstitialActivity extends Activity {

	private MRAIDInterstitialViewController interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of the saved state means no earlier instance state is restored.
		super.onCreate(null);
		// A missing extra gives key 0. A key not in the registry yields null.
		interstitial = (MRAIDInterstitialViewController) MRAIDData.getInstance().get(getIntent().getIntExtra("interstitial", 0));
		if (interstitial != null) {
			interstitial.onCreate(this);
		}
	}

	static boolean getOrientationLocked(Context context) {
		// Auto-rotation counts as locked for any value other than 1, including when the setting is
		// absent and the default 0 is returned.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 1;
	}

	static int getScreenOrientation(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics size = new DisplayMetrics();
		display.getRealMetrics(size);
		int w = size.widthPixels;
		int h = size.heightPixels;
		int rotation = display.getRotation();

		// Work out the device's natural orientation from the current size and rotation
		boolean portrait = false;
		boolean landscape = false;
		if (h >= w && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) || w >= h && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)) {
			portrait = true;
		} else {
			landscape = true;
		}

		// The result is the absolute orientation relative to the natural one. A 1080x1920 display
		// at ROTATION_0 is natural portrait and gives PORTRAIT. A 1920x1080 display at ROTATION_90
		// is also natural portrait and gives LANDSCAPE. A 1920x1080 display at ROTATION_0 is
		// natural landscape and gives LANDSCAPE.
		int result = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		if (portrait) {
			switch (rotation) {
				case Surface.ROTATION_0:
					result = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				case Surface.ROTATION_90:
					result = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				case Surface.ROTATION_180:
					result = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				case Surface.ROTATION_270:
					result = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
			}
		} else if (landscape) {
			// On a natural-landscape display, ROTATION_90 gives REVERSE_PORTRAIT and ROTATION_270
			// gives PORTRAIT.
			switch (rotation) {
				case Surface.ROTATION_0:
					result = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				case Surface.ROTATION_90:
					result = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				case Surface.ROTATION_180:
					result = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				case Surface.ROTATION_270:
					result = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
			}
		}
		return result;
	}

	/**
	 * Lets the controller run the default back behaviour, which the onBackPressed override below
	 * bypasses.
	 */
	void pressBack() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (interstitial != null) {
			interstitial.onDestroy(this);
		}
		// Clearing the reference keeps the finished activity from holding on to the controller.
		interstitial = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(null);
		if (interstitial != null) {
			interstitial.onConfigurationChanged(this, newConfig);
		}
	}

	@Override
	public void onBackPressed() {
		if (interstitial != null) {
			interstitial.onBackPressed(this);
		}
	}

}
