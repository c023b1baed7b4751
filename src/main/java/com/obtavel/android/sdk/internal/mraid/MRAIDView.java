/*
 * Hosts an MRAID ad in a WebView inside a FrameLayout and keeps a Java copy of the ad's state in
 * step with the JavaScript `mraid` object. The constructor first loads the bridge script from a
 * raw resource. After that, each setter injects its value into JS through a javascript: URL and
 * then stores it in a field. In the other direction, the ad sends commands by navigating to mraid:
 * URLs. The WebViewClient parses each one into a command and decoded query arguments, then updates
 * fields, changes state, or forwards the command to the MRAIDViewListener. setFrame must run
 * before updateCloseButton and resize can work, because it fills currentPosition, defaultPosition
 * and resizePosition.
 */
package com.obtavel.android.sdk.internal.mraid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Button;

import com.obtavel.android.sdk.R;
import com.obtavel.android.sdk.internal.mediastream.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Display.getRealMetrics, used in setFrame and updateCloseButton, needs API 17.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class MRAIDView extends FrameLayout {

    /**
     * Orientation preferences last reported by the ad; onReorient fires after an
     * orientationProperties command so the listener can read them.
     */
    boolean allowOrientationChange;
    MRAIDOrientation forceOrientation;
    /**
     * Mirrors the value last pushed to JS with mraid._setIsViewable.
     */
    boolean isVisible;

    /**
     * The bridge cannot run without JavaScript, so enabling it is required here.
     */
    @SuppressLint("SetJavaScriptEnabled")
    MRAIDView(Context context, Rect frame) {

        super(context);

        setPadding(0, 0, 0, 0);
        // Zero size until setFrame sizes the view; setFrame reads these params back and casts them
        // to FrameLayout.LayoutParams.
        setLayoutParams(new FrameLayout.LayoutParams(0, 0));
        setBackgroundColor(Color.BLACK);

        webView = new WebView(getContext());
        webView.setScrollContainer(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // This client intercepts mraid: navigations, which is how the ad's script sends commands
        // to Java.
        webView.setWebViewClient(buildWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
        addView(webView);

        closeButtonStateListDrawables = new StateListDrawable();
        // The unpressed state shows the cancel drawable and the pressed state shows the white
        // variant.
        closeButtonStateListDrawables.addState(new int[]{-android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.cancel));
        closeButtonStateListDrawables.addState(new int[]{android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.cancel_white));

        closeButton = new Button(getContext());
        closeButton.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setPadding(0, 0, 0, 0);
        closeButton.setTextColor(Color.BLACK);
        closeButton.setTextSize(10);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the button goes through the same state checks as the ad's own close
                // command.
                close();
            }
        });
        closeButton.setVisibility(GONE);
        addView(closeButton);

        try {
            // The bridge script is read line by line and each newline is re-added, so a // comment
            // in the script cannot swallow the lines after it once they are joined into one URL.
            BufferedReader reader = new BufferedReader(new InputStreamReader(getContext().getResources().openRawResource(R.raw.mraidjs)));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line + "\n");
            }
            // The whole script runs as one javascript: URL; if reading fails, the exception is
            // dropped and construction continues.
            webView.loadUrl("javascript:" + builder.toString());
        } catch (IOException e) {
        }

        // These defaults run after the script so the mraid._set* functions exist, and each one
        // pushes its initial value into JS.
        setState(MRAIDState.LOADING);
        setPlacementType(MRAIDPlacementType.INLINE);
        setIsVisible(false);
        setUseCustomClose(false);
        setAllowOrientationChange(true);
        setForceOrientation(MRAIDOrientation.NONE);
        setCustomClosePosition(MRAIDPosition.TOPRIGHT);
        setAllowOffscreen(true);
        setSupportsInlineVideo(true);

        // Runs after the defaults; it is the first frame, so it also fixes defaultPosition.
        setFrame(frame);

        // On page load, the script calls mraid._call with "load"; the "load" command below moves
        // the state from LOADING to DEFAULT.
        inject("window.addEventListener(\"load\", function () { mraid._call(\"load\"); });");
        // lets window.orientation be overridden through mraid.orientation.set
        inject("(function () { var orientationOverride = 0; mraid.orientation = {}; mraid.orientation.set = function (orientation) { orientationOverride = orientation; window.dispatchEvent(new Event(\"orientationchange\")); }; window.__defineGetter__(\"orientation\", function () { return orientationOverride; }); })();");

    }

    void setListener(MRAIDViewListener listener) {
        this.listener = listener;
    }

    /**
     * Every Java-to-JS update goes through here. Nothing comes back to Java except through later
     * mraid: navigations.
     */
    void inject(String js) {
        webView.loadUrl("javascript:" + js);
    }

    private void dispatchOrientationChange() {
        // Sent once, after load, so the ad reads window.orientation, which the earlier override
        // backs.
        inject("var event = document.createEvent('OrientationEvent'); event.initEvent('orientationchange', false, false); window.dispatchEvent(event);");
    }

    /**
     * Positions a 40 dp square close button inside the current frame. currentPosition is in dips,
     * so it is multiplied by density to get pixels. For example, at density 2 and a width of 320
     * dp, the width is 640 px and the button is 80 px, so TOPRIGHT gives a leftMargin of 560 and
     * TOPCENTER gives 320 - 40 = 280.
     */
    private void updateCloseButton() {

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();

        d.getRealMetrics(metrics);
        float density = metrics.density;
        int width = (int) Math.ceil(currentPosition.width() * density);
        int height = (int) Math.ceil(currentPosition.height() * density);

        FrameLayout.LayoutParams closeButtonLayoutParams = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
        closeButtonLayoutParams.width = (int) Math.ceil(40.0f * density);
        closeButtonLayoutParams.height = (int) Math.ceil(40.0f * density);

        switch (customClosePosition) {

            case TOPLEFT:
                closeButtonLayoutParams.leftMargin = 0;
                closeButtonLayoutParams.topMargin = 0;
                break;

            case TOPRIGHT:
                closeButtonLayoutParams.leftMargin = width - (int) Math.ceil(40.0f * density);
                closeButtonLayoutParams.topMargin = 0;
                break;

            case BOTTOMLEFT:
                closeButtonLayoutParams.leftMargin = 0;
                closeButtonLayoutParams.topMargin = height - (int) Math.ceil(40.0f * density);
                break;

            case BOTTOMRIGHT:
                closeButtonLayoutParams.leftMargin = width - (int) Math.ceil(40.0f * density);
                closeButtonLayoutParams.topMargin = height - (int) Math.ceil(40.0f * density);
                break;

            case TOPCENTER:
                closeButtonLayoutParams.leftMargin = (int) Math.ceil(width / 2) - (int) Math.ceil(40.0f * density / 2.0f);
                closeButtonLayoutParams.topMargin = 0;
                break;

            case BOTTOMCENTER:
                closeButtonLayoutParams.leftMargin = (int) Math.ceil(width / 2) - (int) Math.ceil(40.0f * density / 2.0f);
                closeButtonLayoutParams.topMargin = height - (int) Math.ceil(40.0f * density);
                break;

        }

        // With the default close, the state-list drawable and a "Close" label are shown; with
        // custom close, both are cleared so the ad draws its own control.
        if (!useCustomClose) {
            closeButton.setBackground(closeButtonStateListDrawables);
            closeButton.setText("Close");
        } else {
            closeButton.setBackgroundResource(android.R.color.transparent);
            closeButton.setText("");
        }

    }

    /**
     * Takes a frame in pixels, sizes this view and the WebView to it, and reports it to JS in
     * dips. For example, at density 2, the frame (100,200)-(740,1160) becomes x 50, y 100, width
     * 320, height 480.
     */
    void setFrame(Rect frame) {

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();

        d.getRealMetrics(metrics);
        float density = metrics.density;

        int x = frame.left;
        int y = frame.top;
        int width = frame.width();
        int height = frame.height();

        // x, y, width, height in pixels

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        layoutParams.width = width;
        layoutParams.height = height;

        FrameLayout.LayoutParams webViewLayoutParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
        webViewLayoutParams.leftMargin = 0;
        webViewLayoutParams.topMargin = 0;
        webViewLayoutParams.width = width;
        webViewLayoutParams.height = height;

        // x / density is float division and Math.ceil rounds up, so 101 px at density 2 gives 51
        // dp.
        x = (int) Math.ceil(x / density);
        y = (int) Math.ceil(y / density);
        width = (int) Math.ceil(width / density);
        height = (int) Math.ceil(height / density);

        // x, y, width, height in dips

        Rect rect = new Rect(x, y, x + width, y + height);

        // The screen size comes from the real display metrics; for example, 1080x1920 at density
        // 2.625 rounds up to 412x732 dp.
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        width = (int) Math.ceil(width / density);
        height = (int) Math.ceil(height / density);

        Rect screenRect = new Rect(0, 0, width, height);

        // Each frame change resets the expand size, resize position and max size to the full
        // screen in dips, replacing values the ad set earlier.
        setExpandSize(screenRect);

        setResizePosition(screenRect);
        // currentPosition must be set before fireSizeChange, because that event reads its width
        // and height.
        setCurrentPosition(rect);
        fireSizeChange();

        setMaxSize(screenRect);

        // Only the first frame becomes the default position, so later frames do not move the base
        // that resize offsets from.
        if (defaultPosition == null) {
            setDefaultPosition(rect);
        }

        setScreenSize(screenRect);

        // This runs last because it reads the currentPosition just set.
        updateCloseButton();

    }

    void destroy() {
        // After this the WebView is gone, so inject and the setters must not be called again.
        webView.destroy();
        removeAllViews();
    }

    WebView webView;

    private StateListDrawable closeButtonStateListDrawables;
    Button closeButton;

    private WebViewClient buildWebViewClient() {

        // Kept so the listener receives this view, and so fields can be set where a local variable
        // of the same name hides them.
        final MRAIDView view = this;

        return new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView wv, String urlString) {

                // Returning true tells the WebView the navigation is handled and must not load.
                boolean result = false;
                // A URL that java.net.URI rejects yields null and is treated as an ordinary link.
                URI uri = parseUri(urlString);

                if (uri != null && "mraid".equals(uri.getScheme())) {

                    String command = uri.getHost();
                    Map<String, String> arguments = new HashMap<String, String>();
                    String query = uri.getRawQuery();

                    if (query != null) {
                        for (String component : query.split("&")) {
                            String[] nameValuePair = component.split("=");
                            if (nameValuePair.length > 0) {
                                String name = Uri.decode(nameValuePair[0]);
                                String value = null;
                                if (nameValuePair.length > 1) {
                                    value = Uri.decode(nameValuePair[1]);
                                }
                                arguments.put(name, value);
                            }
                        }
                    }

                    // A URL with no host, such as an opaque "mraid:x", does nothing but is still
                    // consumed.
                    if (command == null) {

                        // mraid URL without a command

                    } else if (command.equals("load")) {

                        // Load is honoured only once, while LOADING. It sets DEFAULT, fires ready,
                        // lays out the button, sends an orientation event, and then notifies the
                        // listener.
                        if (state == MRAIDState.LOADING) {
                            setState(MRAIDState.DEFAULT);
                            fireReady();
                            updateCloseButton();
                            dispatchOrientationChange();
                            if (listener != null) {
                                listener.onLoaded(view);
                            }
                        }

                    } else if (command.equals("expandProperties")) {

                        try {
                            // Integer.parseInt throws NumberFormatException on a missing (null) or
                            // non-numeric value, so expandSize changes only when both width and
                            // height parse.
                            int expandSizeWidth = Integer.parseInt(arguments.get("width"));
                            int expandSizeHeight = Integer.parseInt(arguments.get("height"));
                            expandSize = new Rect(0, 0, expandSizeWidth, expandSizeHeight);
                        } catch (NumberFormatException e) {
                        }

                        // Only the exact strings "true" and "false" change the flag; any other
                        // value leaves it as it was.
                        String useCustomClose = arguments.get("useCustomClose");
                        if (useCustomClose != null) {
                            if (useCustomClose.equals("true")) {
                                view.useCustomClose = true;
                            } else if (useCustomClose.equals("false")) {
                                view.useCustomClose = false;
                            }
                        }

                        updateCloseButton();

                    } else if (command.equals("expand")) {

                        String urlArgument = arguments.get("url");
                        // The url argument is optional, and expand accepts null.
                        Uri url = urlArgument != null ? Uri.parse(urlArgument) : null;
                        expand(url);

                    } else if (command.equals("orientationProperties")) {

                        // boolean attribute, not a flag
                        String allowOrientationChange = arguments.get("allowOrientationChange");
                        if (allowOrientationChange != null) {
                            if (allowOrientationChange.equals("true")) {
                                view.allowOrientationChange = true;
                            } else if (allowOrientationChange.equals("false")) {
                                view.allowOrientationChange = false;
                            }
                        }

                        // string attribute, not a flag
                        MRAIDOrientation orientation = MRAIDOrientation.forValue(arguments.get("forceOrientation"));
                        // If no orientation comes back for the value, forceOrientation stays as it
                        // was.
                        if (orientation != null) {
                            view.forceOrientation = orientation;
                        }

                        // Fires after every orientationProperties command, whether or not a value
                        // changed.
                        if (listener != null) {
                            listener.onReorient(view);
                        }

                    } else if (command.equals("resizeProperties")) {

                        try {
                            // All four values must parse, or resizePosition stays as it was; the
                            // offsets are relative to defaultPosition when resize runs.
                            int offsetX = Integer.parseInt(arguments.get("offsetX"));
                            int offsetY = Integer.parseInt(arguments.get("offsetY"));
                            int width = Integer.parseInt(arguments.get("width"));
                            int height = Integer.parseInt(arguments.get("height"));
                            resizePosition = new Rect(offsetX, offsetY, offsetX + width, offsetY + height);
                        } catch (NumberFormatException e) {
                        }

                        // string attribute, not a flag
                        MRAIDPosition position = MRAIDPosition.forValue(arguments.get("customClosePosition"));
                        if (position != null) {
                            view.customClosePosition = position;
                        }

                        // boolean attribute, not a flag
                        String allowOffscreen = arguments.get("allowOffscreen");
                        if (allowOffscreen != null) {
                            if (allowOffscreen.equals("true")) {
                                view.allowOffscreen = true;
                            } else if (allowOffscreen.equals("false")) {
                                view.allowOffscreen = false;
                            }
                        }

                        updateCloseButton();

                    } else if (command.equals("resize")) {

                        resize();

                    } else if (command.equals("close")) {

                        close();

                    } else if (command.equals("open")) {

                        String urlArgument = arguments.get("url");
                        // An open command without a url is ignored.
                        if (urlArgument != null) {
                            open(Uri.parse(urlArgument));
                        }

                    } else if (command.equals("log")) {

                        String message = arguments.get("message");
                        if (message != null) {
                            Log.d("obtavel", message);
                        }

                    } else {

                        // Unrecognized commands go to the listener with their parsed arguments.
                        command(command, arguments);

                    }

                    // Every mraid: URL is consumed, including unknown commands and ones with no
                    // command.
                    result = true;

                } else {

                    // While loading, ordinary URLs load in the WebView itself. After that, they go
                    // to the listener and are blocked here.
                    if (state != MRAIDState.LOADING) {
                        open(Uri.parse(urlString));
                        result = true;
                    }

                }

                return result;
            }
        };
    }

    /**
     * URI.create throws IllegalArgumentException on bad syntax; returning null lets the caller
     * treat the URL as not an mraid one.
     */
    private static URI parseUri(String urlString) {
        try {
            return URI.create(urlString);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private MRAIDViewListener listener;

    private void command(String command, Map<String, String> arguments) {
        if (listener != null) {
            listener.onBridge(this, command, arguments);
        }
    }

    private MRAIDState state;

    /**
     * JS is updated first, and the field is assigned before fireStateChange, which reads it for
     * the event.
     */
    private void setState(MRAIDState state) {
        inject(String.format("mraid._setState(\"%s\");", state.getValue()));
        this.state = state;
        fireStateChange();
    }

    private MRAIDPlacementType placementType;

    void setPlacementType(MRAIDPlacementType placementType) {
        inject(String.format("mraid._setPlacementType(\"%s\");", placementType.getValue()));
        this.placementType = placementType;
    }

    void setIsVisible(boolean isVisible) {
        inject(String.format("mraid._setIsViewable(%s);", isVisible ? "true" : "false"));
        this.isVisible = isVisible;
        fireViewableChange();
    }

    private void open(Uri url) {
        if (listener != null) {
            listener.onOpen(this, url);
        }
    }

    /**
     * Expanding is allowed only from DEFAULT or RESIZED; in LOADING, EXPANDED or HIDDEN the
     * command is silently ignored.
     */
    private void expand(Uri url) {
        if (state == MRAIDState.DEFAULT || state == MRAIDState.RESIZED) {
            setState(MRAIDState.EXPANDED);
            if (listener != null) {
                listener.onExpand(this, url);
            }
        }
    }

    private Rect expandSize;

    private void setExpandSize(Rect expandSize) {
        inject(String.format("mraid._setExpandSize(%d, %d)", expandSize.width(), expandSize.height()));
        this.expandSize = expandSize;
    }

    private boolean useCustomClose;

    private void setUseCustomClose(boolean useCustomClose) {
        inject(String.format("mraid._setExpandPropertyUseCustomClose(%s)", useCustomClose ? "true" : "false"));
        this.useCustomClose = useCustomClose;
    }

    private void setAllowOrientationChange(boolean allowOrientationChange) {
        inject(String.format("mraid._setOrientationPropertyAllowOrientationChange(%s);", allowOrientationChange ? "true" : "false"));
        this.allowOrientationChange = allowOrientationChange;
    }

    private void setForceOrientation(MRAIDOrientation forceOrientation) {
        inject(String.format("mraid._setOrientationPropertyForceOrientation(\"%s\");", forceOrientation.getValue()));
        this.forceOrientation = forceOrientation;
    }

    private void resize() {
        // Allowed for an inline ad in DEFAULT, or for any ad already RESIZED. The new position is
        // defaultPosition shifted by resizePosition: a default of left 0, top 100 with an offset
        // of -10,20 and a size of 340x250 gives (-10,120)-(330,370).
        if ((placementType == MRAIDPlacementType.INLINE && state == MRAIDState.DEFAULT) || state == MRAIDState.RESIZED) {
            setState(MRAIDState.RESIZED);
            setCurrentPosition(new Rect(defaultPosition.left + resizePosition.left, defaultPosition.top + resizePosition.top, defaultPosition.left + resizePosition.left + resizePosition.width(), defaultPosition.top + resizePosition.top + resizePosition.height()));
            if (listener != null) {
                listener.onResize(this);
            }
        } else if (state == MRAIDState.EXPANDED) {
            fireError("", "resize");
        }
    }

    private Rect resizePosition;

    private void setResizePosition(Rect resizePosition) {
        inject(String.format("mraid._setResizePosition(%d, %d, %d, %d);", resizePosition.left, resizePosition.top, resizePosition.width(), resizePosition.height()));
        this.resizePosition = resizePosition;
    }

    private MRAIDPosition customClosePosition;

    private void setCustomClosePosition(MRAIDPosition customClosePosition) {
        inject(String.format("mraid._setResizePropertyCustomClosePosition(\"%s\");", customClosePosition.getValue()));
        this.customClosePosition = customClosePosition;
    }

    private boolean allowOffscreen;

    private void setAllowOffscreen(boolean allowOffscreen) {
        inject(String.format("mraid._setResizePropertyAllowOffscreen(%s);", allowOffscreen ? "true" : "false"));
        this.allowOffscreen = allowOffscreen;
    }

    /**
     * An interstitial in DEFAULT is hidden, and an expanded or resized ad returns to DEFAULT; both
     * notify onClose. An inline ad in DEFAULT, and any ad in LOADING or HIDDEN, ignores the
     * command.
     */
    private void close() {
        if (placementType == MRAIDPlacementType.INTERSTITIAL && state == MRAIDState.DEFAULT) {
            setState(MRAIDState.HIDDEN);
            if (listener != null) {
                listener.onClose(this);
            }
        } else if (state == MRAIDState.EXPANDED || state == MRAIDState.RESIZED) {
            setState(MRAIDState.DEFAULT);
            if (listener != null) {
                listener.onClose(this);
            }
        }
    }

    private Rect defaultPosition;

    private void setDefaultPosition(Rect defaultPosition) {
        inject(String.format("mraid._setDefaultPosition(%d, %d, %d, %d);", defaultPosition.left, defaultPosition.top, defaultPosition.width(), defaultPosition.height()));
        this.defaultPosition = defaultPosition;
    }

    private Rect maxSize;

    private void setMaxSize(Rect maxSize) {
        inject(String.format("mraid._setMaxSize(%d, %d);", maxSize.width(), maxSize.height()));
        this.maxSize = maxSize;
    }

    private Rect currentPosition;

    private void setCurrentPosition(Rect currentPosition) {
        inject(String.format("mraid._setCurrentPosition(%d, %d, %d, %d);", currentPosition.left, currentPosition.top, currentPosition.width(), currentPosition.height()));
        this.currentPosition = currentPosition;
    }

    private Rect screenSize;

    private void setScreenSize(Rect screenSize) {
        inject(String.format("mraid._setScreenSize(%d, %d);", screenSize.width(), screenSize.height()));
        this.screenSize = screenSize;
    }

    private boolean supportsInlineVideo;

    private void setSupportsInlineVideo(boolean supportsInlineVideo) {
        // Inline video is reported to the bridge as a feature to add or remove, not as a property
        // value.
        if (supportsInlineVideo) {
            inject("mraid._addFeature(\"inlineVideo\");");
        } else {
            inject("mraid._removeFeature(\"inlineVideo\");");
        }
        this.supportsInlineVideo = supportsInlineVideo;
    }

    private void fireReady() {
        inject("mraid._fireEvent(\"ready\");");
    }

    private void fireError(String message, String action) {
        // Both strings are placed inside double-quoted JS string literals in the injected call.
        inject(String.format("mraid._fireEvent(\"error\", \"%s\", \"%s\");", message, action));
    }

    private void fireStateChange() {
        inject(String.format("mraid._fireEvent(\"stateChange\", \"%s\");", state.getValue()));
    }

    private void fireViewableChange() {
        inject(String.format("mraid._fireEvent(\"viewableChange\", %s);", isVisible ? "true" : "false"));
    }

    private void fireSizeChange() {
        // Reports currentPosition in dips, so setCurrentPosition must have run first.
        inject(String.format("mraid._fireEvent(\"sizeChange\", %d, %d);", currentPosition.width(), currentPosition.height()));
    }

}
