/*
 * An in-app browser activity that loads one URL passed in the starting intent, with back, forward,
 * refresh and close buttons below the page. open() starts it in a new task, and a static flag
 * blocks further opens until onDestroy clears it. onCreate builds the views in getContentView
 * before init configures them, because init uses the fields that getContentView fills. The page
 * callbacks keep the buttons and spinner in step with loading, and onPause and onResume stop and
 * restart cookie syncing along with the WebView.
 */
package com.obtavel.android.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obtavel.android.sdk.internal.util.IntentUtil;
import com.obtavel.android.sdk.internal.util.WebViewUtil;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public final class ObtaVelBrowser extends Activity {

	/**
	 * Id of the button bar; the WebView's ABOVE rule refers to it, so both must use this same
	 * value.
	 */
	private static final int INNER_LAYOUT_ID = 1;

	/**
	 * Intent extra key that carries the URL from open() to init().
	 */
	private static final String DESTINATION_URL_KEY = "OBTAVEL_DESTINATION_URL_KEY";

	private WebView webView;
	private Button backButton;
	private Button forwardButton;
	private Button refreshButton;
	private Button closeButton;
	private ProgressBar spinner;
	/**
	 * Static, so it is shared by all instances: it is set before the intent is sent and reset only
	 * in onDestroy, and while it is true open() does nothing.
	 */
	private static boolean alreadyPresent = false;

	public static void open(Context context, String destinationUrl) {
		if (!alreadyPresent) {
			alreadyPresent = true;

			Intent intent = new Intent(context, ObtaVelBrowser.class);
			intent.putExtra(DESTINATION_URL_KEY, destinationUrl);
			// NEW_TASK lets a context that is not an activity, such as an application context,
			// start this activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK);
		// requestWindowFeature must run before setContentView, or the window rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
		// getContentView assigns webView, the buttons and spinner, and init dereferences them, so
		// this order must stay.
		this.setContentView(getContentView());
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		CookieSyncManager.getInstance().stopSync();
		WebViewUtil.onPause(webView, isFinishing());
	}

	@Override
	protected void onResume() {
		super.onResume();
		CookieSyncManager.getInstance().startSync();
		WebViewUtil.onResume(webView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag here lets the next open() call start a fresh browser.
		alreadyPresent = false;
		webView.destroy();
		webView = null;
	}

	/**
	 * Builds the screen in code: a vertical LinearLayout holds a RelativeLayout, with the dark
	 * grey button bar pinned to its bottom, the WebView filling the space above, and the progress
	 * bar inflated into it last.
	 */
	private View getContentView() {
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout relativelayout = new RelativeLayout(this);
		relativelayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layout.addView(relativelayout);

		LinearLayout buttonLayout = new LinearLayout(this);
		buttonLayout.setId(INNER_LAYOUT_ID);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonLayout.setLayoutParams(layoutParams);
		buttonLayout.setBackgroundColor(Color.DKGRAY);
		relativelayout.addView(buttonLayout);

		// Each button shows its white icon while enabled and its black icon when disabled and not
		// pressed; see getButton.
		backButton = getButton("Back", getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp), getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp));
		forwardButton = getButton("Forward", getResources().getDrawable(R.drawable.ic_arrow_forward_white_24dp), getResources().getDrawable(R.drawable.ic_arrow_forward_black_24dp));
		refreshButton = getButton("Refresh", getResources().getDrawable(R.drawable.ic_refresh_white_24dp), getResources().getDrawable(R.drawable.ic_refresh_black_24dp));
		closeButton = getButton("Close", getResources().getDrawable(R.drawable.ic_close_white_24dp), getResources().getDrawable(R.drawable.ic_close_black_24dp));

		// The order of addView sets the left-to-right order of the buttons, and their equal 1.0
		// weights share the bar's leftover width.
		buttonLayout.addView(backButton);
		buttonLayout.addView(forwardButton);
		buttonLayout.addView(refreshButton);
		buttonLayout.addView(closeButton);

		webView = new WebView(this);
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ABOVE, INNER_LAYOUT_ID);
		webView.setLayoutParams(layoutParams);
		relativelayout.addView(webView);

		// With attachToRoot true, inflate adds the layout to relativelayout and returns
		// relativelayout itself, so findViewById searches that root for the progress bar.
		View childView = this.getLayoutInflater().inflate(R.layout.layout_obtavel_progress_bar, relativelayout, true);
		spinner = childView.findViewById(R.id.progressBar);
		spinner.setVisibility(View.VISIBLE);

		return layout;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		WebSettings webSettings = webView.getSettings();
		// A wide viewport makes the WebView honour a page's viewport meta tag, and zoom support
		// adds pinch zoom with the built-in controls.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);

		webView.loadUrl(getIntent().getStringExtra(DESTINATION_URL_KEY));

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

					// Deep links are handed to a matching app and the browser closes
					if (IntentUtil.isDeepLinkUrl(url) && IntentUtil.isIntentPresent(ObtaVelBrowser.this, intent)) {
						startActivity(intent);
						ObtaVelBrowser.this.finish();
						return true;
					}
				}

				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Forward is switched off at each page start and switched back on in
				// onPageFinished only if the history allows it.
				forwardButton.setEnabled(false);
				forwardButton.setClickable(false);
				spinner.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Both history buttons follow the WebView after each load. For example, on the
				// first page canGoBack() is false, so Back shows its disabled icon.
				backButton.setEnabled(view.canGoBack());
				backButton.setClickable(view.canGoBack());
				forwardButton.setEnabled(view.canGoForward());
				forwardButton.setClickable(view.canGoForward());
				spinner.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Load errors are ignored.
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@SuppressWarnings("deprecation")
			public void onProgressChanged(WebView webView, int progress) {
				ObtaVelBrowser.this.setTitle("Loading...");
				ObtaVelBrowser.this.setProgress(progress * 100);
				if (progress == 100) {
					spinner.setVisibility(View.INVISIBLE);
					ObtaVelBrowser.this.setTitle(webView.getUrl());
				}
			}
		});

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check makes the click do nothing when there is no history, whatever state
				// the button is in.
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}
		});

		forwardButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoForward()) {
					webView.goForward();
				}
			}
		});

		refreshButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});

		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish leads to onDestroy, which clears alreadyPresent.
				ObtaVelBrowser.this.finish();
			}
		});

		// createInstance must come before any getInstance call. onResume and onPause run after
		// onCreate, so the instance already exists when they use it.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
	}

	/**
	 * Makes an icon-and-label button, vertically centred with weight 1.0 so it takes an equal
	 * share of the bar.
	 */
	private Button getButton(String text, Drawable enabledDrawable, Drawable disabledDrawable) {
		Button imageButton = new Button(this);
		LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		imageButton.setLayoutParams(layoutParams);

		StateListDrawable drawable = new StateListDrawable();
		// A StateListDrawable picks the first state set that matches, so an enabled button gets
		// enabledDrawable, while a disabled button that is not pressed falls through to
		// disabledDrawable.
		drawable.addState(new int[] { android.R.attr.state_enabled }, enabledDrawable);
		drawable.addState(new int[] { -android.R.attr.state_pressed }, disabledDrawable);

		// Transparent background, with the StateListDrawable as the button's image above its word.
		imageButton.setBackgroundColor(Color.TRANSPARENT);
		imageButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		imageButton.setText(text);
		imageButton.setTextColor(Color.WHITE);
		imageButton.setPadding(0, 0, 0, 0);

		return imageButton;
	}
}
