/*
 * Keeps one Rewardable per ad unit id in a static map and loads, shows and tears down a
 * full-screen MRAID ad for it, reporting each step to an ObtaVelRewardableListener. State sits in
 * two slots: the current ad, which loadAd, showAd and the dismiss callbacks act on, and a prefetch
 * slot that is filled in the background and handed to the current slot by loadAd once its HTML has
 * loaded. A request's response handler loads HTML into the slot's controller, which then calls
 * onLoaded or onFailed on this object; these pick the slot by comparing the controller against the
 * prefetch one. Slot changes are made while holding the lock on this instance.
 */
package com.obtavel.android.sdk.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.obtavel.android.sdk.ObtaVelReward;
import com.obtavel.android.sdk.ObtaVelRewardable;
import com.obtavel.android.sdk.ObtaVelRewardableListener;
import com.obtavel.android.sdk.ObtaVelSettings;
import com.obtavel.android.sdk.internal.mraid.MRAIDInterstitialListener;
import com.obtavel.android.sdk.internal.mraid.MRAIDInterstitialViewController;

import java.util.HashMap;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class Rewardable extends ObtaVelRewardable implements MRAIDInterstitialListener {

    /**
     * Holds the application context taken in the constructor, so an instance kept in the static
     * map does not hold the caller's context.
     */
    private final Context context;
    private String adUnitId;
    private boolean prefetch;
    private ObtaVelRewardableListener listener;
    /**
     * Current slot: controller, request, response and ready flag of the ad that loadAd and showAd
     * act on; onFailed and onDismiss clear them together.
     */
    private MRAIDInterstitialViewController mraidInterstitialViewController;
    private DefaultRequestHandler requestHandler;
    private AdResponse adResponse;
    private boolean adReady;
    /**
     * Prefetch slot fields (with the controller, handler and ready flag below): prefetchAd fills
     * them, and loadAd moves them into the current slot once prefetchReady is set.
     */
    private AdResponse prefetchAdResponse;

    /**
     * Turned into the ad request query string; setParameters affects only requests started after
     * it.
     */
    private Map<String, String> parameters;

    private MRAIDInterstitialViewController prefetchMRAIDInterstitialViewController;
    private DefaultRequestHandler prefetchRequestHandler;
    private boolean prefetchReady;

    /**
     * Returns the cached instance for the id if there is one, in which case the given context and
     * parameters are ignored.
     */
    public static Rewardable getRewardable(Context context, String adUnitId, Map<String, String> parameters) {
        Rewardable rewardable = Singleton.rewardableMap.get(adUnitId);
        if (rewardable == null) {
            rewardable = new Rewardable(context, adUnitId, parameters);
            Singleton.rewardableMap.put(adUnitId, rewardable);
        }
        return rewardable;
    }

    public static boolean exists(String adUnitId) {
        return Singleton.rewardableMap.containsKey(adUnitId);
    }

    public Rewardable(Context context, String adUnitId, Map<String, String> parameters) {
        this.context = context.getApplicationContext();
        this.adUnitId = adUnitId;
        // Starts from the global setting; when it is on, the constructor begins prefetching at
        // once.
        this.prefetch = ObtaVelSettings.getPrefetch();
        this.parameters = parameters;

        if (prefetch) {
            prefetchAd();
        }
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public void setListener(ObtaVelRewardableListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isAdReady() {
        return adReady;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    /**
     * Below KitKat only the flag is stored. Turning prefetch on starts a prefetch, which does
     * nothing if one is already pending; turning it off when it was on tears down the prefetch
     * slot.
     */
    public void setPrefetch(boolean prefetch) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.prefetch = prefetch;
        } else {
            synchronized (this) {
                if (prefetch) {
                    this.prefetch = true;
                    prefetchAd();
                } else if (prefetch != this.prefetch) {
                    // the prefetched controller may already have been handed over by loadAd
                    if (prefetchMRAIDInterstitialViewController != null) {
                        prefetchMRAIDInterstitialViewController.setListener(null);
                        prefetchMRAIDInterstitialViewController.destroy();
                    }
                    prefetchMRAIDInterstitialViewController = null;
                    // the prefetch request still in flight answers no one now
                    if (prefetchRequestHandler != null) {
                        prefetchRequestHandler.cancel(false);
                    }
                    prefetchRequestHandler = null;
                    prefetchAdResponse = null;
                    this.prefetch = false;
                }
            }
        }
    }

    public void prefetchAd() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        synchronized (this) {
            // A non-null prefetchRequestHandler means a prefetch is pending or loaded, so repeated
            // calls, such as the one from onShown, start no second request; loadAd nulls it after
            // taking the prefetched ad, which lets the next prefetch start.
            if (prefetch && prefetchRequestHandler == null) {
                StringBuilder qBuilder = new StringBuilder();
                if (parameters != null) {
                    for (String key : parameters.keySet()) {
                        // Joins encoded pairs with "&" in map iteration order. For {age: 30, city:
                        // New York} this gives "age=30&city=New%20York"; the whole string is
                        // encoded once more when passed to the URL builder, becoming
                        // "age%3D30%26city%3DNew%2520York".
                        qBuilder.append(String.format("%s%s=%s", qBuilder.length() > 0 ? "&" : "", Uri.encode(key), Uri.encode(parameters.get(key))));
                    }
                }

                // The controller is created before the request so the response handler can load
                // into it, and this object is its listener, so onLoaded and onFailed can tell the
                // prefetch slot from the current one by identity.
                prefetchMRAIDInterstitialViewController = new MRAIDInterstitialViewController(context, this);

                AdRequestUrlBuilder urlBuilder = new AdRequestUrlBuilder(context, adUnitId, Uri.encode(qBuilder.toString()));
                AdResponseHandler responseHandler = new AdResponseHandler() {
                    @Override
                    public void processResponse(AdResponse adResponse) {
                        Log.d("obtavel", String.format("prefetched ad %s", adResponse.getURL()));
                        prefetchAdResponse = adResponse;

                        Uri uri = Uri.parse(adResponse.getURL());
                        // The base URL keeps only the scheme and host of the ad URL, dropping
                        // path, port and query.
                        prefetchMRAIDInterstitialViewController.loadHTML(adResponse.getResponse(), String.format("%s://%s", uri.getScheme(), uri.getHost()));
                    }

                    @Override
                    public void processError(AdResponse adResponse) {
                        Log.d("obtavel", String.format("failed to prefetch ad %s", adResponse.getURL()));
                        // Goes through onFailed with the prefetch controller, which clears the
                        // prefetch slot without telling the listener.
                        onFailed(prefetchMRAIDInterstitialViewController);
                    }
                };
                prefetchRequestHandler = new DefaultRequestHandler(urlBuilder, responseHandler);

                prefetchAdResponse = null;
                prefetchRequestHandler.execute(RequestData.getInstance(context));
            }
        }
    }

    @Override
    public void loadAd() {
        loadAd(null);
    }

    @Override
    public void loadAd(Map<String, String> overrideParameters) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Below KitKat no request is made; onFailed's early branch only reports failure to the
            // listener.
            onFailed(null);
        } else {
            synchronized (this) {
                // A prefetched ad is used only when it has loaded and no current ad is ready.
                // Otherwise a fresh request starts only if requestHandler is null, so loadAd while
                // an ad is loading or loaded does nothing.
                if (prefetch && prefetchReady && !adReady) {
                    mraidInterstitialViewController = prefetchMRAIDInterstitialViewController;

                    requestHandler = prefetchRequestHandler;
                    adResponse = prefetchAdResponse;
                    adReady = prefetchReady;

                    // Emptying the prefetch slot makes later callbacks from the moved controller
                    // miss the prefetch comparison and act on the current slot, and lets
                    // prefetchAd run again.
                    prefetchMRAIDInterstitialViewController = null;
                    prefetchRequestHandler = null;
                    prefetchAdResponse = null;
                    prefetchReady = false;

                    if (listener != null) {
                        // The controller already called onLoaded while it was in the prefetch
                        // slot, so the listener is told here, inside loadAd.
                        listener.onRewardableLoaded(this);
                    }
                } else if (requestHandler == null) {
                    StringBuilder qBuilder = new StringBuilder();
                    if (parameters != null) {
                        for (String key : parameters.keySet()) {
                            qBuilder.append(String.format("%s%s=%s", qBuilder.length() > 0 ? "&" : "", Uri.encode(key), Uri.encode(parameters.get(key))));
                        }
                    }

                    AdRequestUrlBuilder urlBuilder = new AdRequestUrlBuilder(context, adUnitId, Uri.encode(qBuilder.toString()));
                    // Override parameters only reach fresh requests; when a prefetched ad is taken
                    // above, they are not used.
                    urlBuilder.setExtraParams(overrideParameters);

                    mraidInterstitialViewController = new MRAIDInterstitialViewController(context, this);

                    AdResponseHandler responseHandler = new AdResponseHandler() {
                        @Override
                        public void processResponse(AdResponse adResponse) {
                            Log.d("obtavel", String.format("requested ad %s", adResponse.getURL()));
                            Rewardable.this.adResponse = adResponse;

                            Uri uri = Uri.parse(adResponse.getURL());
                            mraidInterstitialViewController.loadHTML(adResponse.getResponse(), String.format("%s://%s", uri.getScheme(), uri.getHost()));
                        }

                        @Override
                        public void processError(AdResponse adResponse) {
                            Log.d("obtavel", String.format("failed to request ad %s", adResponse.getURL()));
                            onFailed(mraidInterstitialViewController);
                        }
                    };
                    requestHandler = new DefaultRequestHandler(urlBuilder, responseHandler);

                    adResponse = null;
                    requestHandler.execute(RequestData.getInstance(context));
                }
            }
        }
    }

    @Override
    public void showAd() {
        synchronized (this) {
            if (adReady) {
                // Does nothing, and calls no listener method, when no ad is ready.
                mraidInterstitialViewController.show();
            }
        }
    }

    public MRAIDInterstitialViewController getMRAIDViewController() {
        return mraidInterstitialViewController;
    }

    @Override
    public void onLoaded(MRAIDInterstitialViewController interstitial) {
        synchronized (this) {
            // Identity decides the slot: a load of the prefetch controller only marks it ready,
            // while any other controller makes the current ad ready and notifies the listener.
            if (interstitial == prefetchMRAIDInterstitialViewController) {
                prefetchReady = true;
            } else {
                adReady = true;
                if (listener != null) {
                    listener.onRewardableLoaded(this);
                }
            }
        }
    }

    @Override
    public void onFailed(MRAIDInterstitialViewController interstitial) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (listener != null) {
                listener.onRewardableFailed(this);
            }
        } else {
            synchronized (this) {
                // A prefetch failure is silent and resets the prefetch slot; a current-ad failure
                // resets the current slot, so the next loadAd starts a fresh request, and notifies
                // the listener.
                if (interstitial == prefetchMRAIDInterstitialViewController) {
                    prefetchMRAIDInterstitialViewController.destroy();
                    prefetchMRAIDInterstitialViewController = null;
                    prefetchRequestHandler = null;
                    prefetchAdResponse = null;
                    prefetchReady = false;
                } else {
                    mraidInterstitialViewController.destroy();
                    mraidInterstitialViewController = null;
                    requestHandler = null;
                    adResponse = null;
                    adReady = false;
                    if (listener != null) {
                        listener.onRewardableFailed(this);
                    }
                }
            }
        }
    }

    @Override
    public void onShow(final MRAIDInterstitialViewController interstitial) {
        if (listener != null) {
            listener.onRewardableShow(this);
        }
    }

    @Override
    public void onShown(final MRAIDInterstitialViewController interstitial) {
        // The impression URL comes from the response of the current ad that has just been shown.
        final String impressionUrl = adResponse.getImpressionTrackingUrl();

        TrackerResponseHandler responseHandler = new TrackerResponseHandler() {
            @Override
            public void processTrackerResponse(String response) {
                Log.d("obtavel", String.format("logged impression %s", impressionUrl));
            }

            @Override
            public void processTrackerError(Throwable responseError) {
                Log.d("obtavel", String.format("failed to log impression %s", impressionUrl));
            }
        };
        TrackerRequestHandler.track(impressionUrl, RequestData.getInstance(context).getUserAgent(), responseHandler);

        // Starts loading the next ad while this one is on screen.
        if (prefetch) {
            prefetchAd();
        }

        if (listener != null) {
            listener.onRewardableShown(this);
        }
    }

    @Override
    public void onDismiss(MRAIDInterstitialViewController interstitial) {
        synchronized (this) {
            // After notifying the listener, clears the current slot; the null requestHandler lets
            // the next loadAd start a new request or take a prefetched ad.
            adReady = false;
            if (listener != null) {
                listener.onRewardableDismiss(this);
            }
            mraidInterstitialViewController.destroy();
            mraidInterstitialViewController = null;
            requestHandler = null;
            adResponse = null;
        }
    }

    @Override
    public void onDismissed(MRAIDInterstitialViewController interstitial) {
        if (listener != null) {
            listener.onRewardableDismissed(this);
        }
    }

    @Override
    public void onBridge(MRAIDInterstitialViewController interstitial, String command, Map<String, String> arguments) {
        // Bridge commands from the ad's page: two toggle the close button, and MNReward passes the
        // type and amount arguments as given, null when absent, to the listener. Any other command
        // is ignored.
        if (command.equals("MNHideClose")) {
            interstitial.hideCloseButton();
        } else if (command.equals("MNUnhideClose")) {
            interstitial.showCloseButton();
        } else if (command.equals("MNReward") && listener != null) {
            listener.onRewardableRewardUser(this, new ObtaVelReward(arguments.get("type"), arguments.get("amount")));
        }
    }

    /**
     * Holder of the static map from ad unit id to instance, read by getRewardable and exists;
     * entries are never removed here.
     */
    private static class Singleton {
        private static final Map<String, Rewardable> rewardableMap = new HashMap<>();
    }
}
