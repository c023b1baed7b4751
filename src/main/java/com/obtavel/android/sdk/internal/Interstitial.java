/*
 * Manages one interstitial ad per ad unit id and hands out a shared instance per id through a
 * static map. It runs two parallel pipelines with mirrored fields, a main slot and a prefetch
 * slot, and each goes request handler, then response, then MRAID controller loading the HTML, then
 * onLoaded. Controller callbacks are told apart by comparing the reporting controller with
 * prefetchMRAIDInterstitialViewController. loadAd moves a ready prefetch into the main slot
 * instead of requesting, and showing an ad logs the impression and starts the next prefetch. Below
 * KitKat loading reports failure, and on newer versions state changes happen under the instance
 * lock.
 */
package com.obtavel.android.sdk.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.obtavel.android.sdk.ObtaVelInterstitial;
import com.obtavel.android.sdk.ObtaVelInterstitialListener;
import com.obtavel.android.sdk.ObtaVelSettings;
import com.obtavel.android.sdk.internal.mraid.MRAIDInterstitialListener;
import com.obtavel.android.sdk.internal.mraid.MRAIDInterstitialViewController;

import java.util.HashMap;
import java.util.Map;

/**
 * Each slot's request handler doubles as its busy flag: while it is non-null, no new request is
 * started for that slot.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class Interstitial extends ObtaVelInterstitial implements MRAIDInterstitialListener {
    /**
     * The application context is kept, not the caller's, because instances stay in the static map
     * for the life of the process.
     */
    private final Context context;
    private String adUnitId;
    private boolean prefetch;
    private AdResponse adResponse;
    private AdResponse prefetchAdResponse;
    private Map<String, String> parameters;
    private ObtaVelInterstitialListener listener;
    private MRAIDInterstitialViewController mraidInterstitialViewController;
    private MRAIDInterstitialViewController prefetchMRAIDInterstitialViewController;
    private DefaultRequestHandler requestHandler, prefetchRequestHandler;
    private boolean adReady, prefetchReady;

    /**
     * The context and parameters matter only on the first call for an id; later calls return the
     * cached instance unchanged, so call setParameters to change parameters.
     */
    public static Interstitial getInterstitial(Context context, String adUnitId, Map<String, String> parameters) {
        Interstitial interstitial = Singleton.interstitialMap.get(adUnitId);
        if (interstitial == null) {
            interstitial = new Interstitial(context, adUnitId, parameters);
            Singleton.interstitialMap.put(adUnitId, interstitial);
        }
        return interstitial;
    }

    public static boolean exists(String adUnitId) {
        return Singleton.interstitialMap.containsKey(adUnitId);
    }

    public Interstitial(Context context, String adUnitId, Map<String, String> parameters) {
        this.context = context.getApplicationContext();
        this.adUnitId = adUnitId;
        prefetch = ObtaVelSettings.getPrefetch();
        this.parameters = parameters;
        // With prefetch enabled globally, the request for the next ad starts as soon as the
        // instance is built.
        if (prefetch) {
            prefetchAd();
        }
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public void setListener(ObtaVelInterstitialListener listener) {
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
     * Below KitKat only the flag is stored. Enabling starts a prefetch, which does nothing if one
     * is already pending. Disabling discards the prefetch slot: its controller, its request and
     * its stored response.
     */
    public void setPrefetch(boolean prefetch) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.prefetch = prefetch;
        } else {
            synchronized (this) {
                if (prefetch) {
                    this.prefetch = true;
                    prefetchAd();
                } else if (this.prefetch) {
                    if (prefetchMRAIDInterstitialViewController != null) {
                        // Detaches this instance first, so the discarded controller is no longer
                        // wired to onLoaded or onFailed here.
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            synchronized (this) {
                // Only one prefetch runs at a time. The handler stays set after success until
                // loadAd takes it over or onFailed clears it.
                if (prefetch && prefetchRequestHandler == null) {
                    // create parameter list
                    StringBuilder qBuilder = new StringBuilder();
                    if (parameters != null) {
                        for (String key : parameters.keySet()) {
                            // Keys and values are encoded and joined with "&" in the map's
                            // iteration order, and then the whole string is encoded again. For
                            // example {a=1, b=x y} becomes "a=1&b=x%20y" and then
                            // "a%3D1%26b%3Dx%2520y".
                            qBuilder.append(String.format("%s%s=%s", qBuilder.length() > 0 ? "&" : "", Uri.encode(key), Uri.encode(parameters.get(key))));
                        }
                    }

                    // create request handler
                    prefetchMRAIDInterstitialViewController = new MRAIDInterstitialViewController(context, this);
                    prefetchRequestHandler = new DefaultRequestHandler(new AdRequestUrlBuilder(context, adUnitId, Uri.encode(qBuilder.toString())), new AdResponseHandler() {
                        @Override
                        public void processResponse(AdResponse adResponse) {
                            Log.d("obtavel", String.format("prefetched ad %s", adResponse.getURL()));
                            prefetchAdResponse = adResponse;
                            Uri uri = Uri.parse(adResponse.getURL());
                            // The base URL keeps only the scheme and host of the ad URL and drops
                            // the path and query.
                            prefetchMRAIDInterstitialViewController.loadHTML(adResponse.getResponse(), String.format("%s://%s", uri.getScheme(), uri.getHost()));
                        }

                        @Override
                        public void processError(AdResponse adResponse) {
                            Log.d("obtavel", String.format("failed to prefetch ad %s", adResponse.getURL()));
                            // Routed with the prefetch controller, so onFailed takes its silent
                            // branch and the listener hears nothing about prefetch failures.
                            onFailed(prefetchMRAIDInterstitialViewController);
                        }
                    });
                    prefetchAdResponse = null;
                    prefetchRequestHandler.execute(RequestData.getInstance(context));
                }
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
            // With a null controller, onFailed's pre-KitKat branch only notifies the listener.
            onFailed(null);
        } else  {
            synchronized (this) {
                // A prefetched ad is taken only when its HTML has finished loading and no main ad
                // is loaded. Its onLoaded already fired while it was the prefetch controller, so
                // the listener is told here. Emptying the prefetch slot lets the next prefetchAd
                // start a new request.
                if (prefetch && prefetchReady && !adReady) {
                    mraidInterstitialViewController = prefetchMRAIDInterstitialViewController;
                    requestHandler = prefetchRequestHandler;
                    adResponse = prefetchAdResponse;
                    adReady = prefetchReady;
                    prefetchMRAIDInterstitialViewController = null;
                    prefetchRequestHandler = null;
                    prefetchAdResponse = null;
                    prefetchReady = false;
                    if (listener != null) {
                        listener.onInterstitialLoaded(this);
                    }
                } else if (requestHandler == null) {
                    // create parameter list
                    StringBuilder qBuilder = new StringBuilder();
                    if (parameters != null) {
                        for (String key : parameters.keySet()) {
                            qBuilder.append(String.format("%s%s=%s", qBuilder.length() > 0 ? "&" : "", Uri.encode(key), Uri.encode(parameters.get(key))));
                        }
                    }

                    // create request handler
                    AdRequestUrlBuilder urlBuilder = new AdRequestUrlBuilder(context, adUnitId, Uri.encode(qBuilder.toString()));
                    // Override parameters go to the URL builder separately and are not part of the
                    // encoded query string.
                    urlBuilder.setExtraParams(overrideParameters);
                    mraidInterstitialViewController = new MRAIDInterstitialViewController(context, this);
                    requestHandler = new DefaultRequestHandler(urlBuilder, new AdResponseHandler() {
                        @Override
                        public void processResponse(AdResponse adResponse) {
                            Log.d("obtavel", String.format("requested ad %s", adResponse.getURL()));
                            Interstitial.this.adResponse = adResponse;
                            Uri uri = Uri.parse(adResponse.getURL());
                            mraidInterstitialViewController.loadHTML(adResponse.getResponse(), String.format("%s://%s", uri.getScheme(), uri.getHost()));
                        }

                        @Override
                        public void processError(AdResponse adResponse) {
                            Log.d("obtavel", String.format("failed to request ad %s", adResponse.getURL()));
                            onFailed(mraidInterstitialViewController);
                        }
                    });
                    adResponse = null;
                    requestHandler.execute(RequestData.getInstance(context));
                }
            }
        }
    }

    @Override
    public void showAd() {
        synchronized (this) {
            // showAd does nothing until onLoaded has set adReady.
            if (adReady) {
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
            // Identity decides the slot. A prefetched ad only sets prefetchReady and stays hidden
            // from the listener until loadAd promotes it.
            if (interstitial == prefetchMRAIDInterstitialViewController) {
                prefetchReady = true;
            } else {
                adReady = true;
                if (listener != null) {
                    listener.onInterstitialLoaded(this);
                }
            }
        }
    }

    @Override
    public void onFailed(MRAIDInterstitialViewController interstitial) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (listener != null) {
                listener.onInterstitialFailed(this);
            }
        } else {
            synchronized (this) {
                // Failures in the prefetch slot are cleared without telling the listener. Failures
                // in the main slot reset it, so a later loadAd can request again.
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
                        listener.onInterstitialFailed(this);
                    }
                }
            }
        }
    }

    @Override
    public void onShow(MRAIDInterstitialViewController interstitial) {
        if (listener != null) {
            listener.onInterstitialShow(this);
        }
    }

    @Override
    public void onShown(MRAIDInterstitialViewController interstitial) {
        /*
         * Log the impression.
         */
        final String impressionUrl = adResponse.getImpressionTrackingUrl();
        // The tracking result is only logged and does not change this object's state.
        TrackerRequestHandler.track(impressionUrl, RequestData.getInstance(context).getUserAgent(), new TrackerResponseHandler() {
            @Override
            public void processTrackerResponse(String response) {
                Log.d("obtavel", String.format("logged impression %s", impressionUrl));
            }

            @Override
            public void processTrackerError(Throwable responseError) {
                Log.d("obtavel", String.format("failed to log impression %s", impressionUrl));
            }
        });
        /*
         * Prefetch the next ad.
         */
        if (prefetch) {
            prefetchAd();
        }
        if (listener != null) {
            listener.onInterstitialShown(this);
        }
    }

    @Override
    public void onDismiss(MRAIDInterstitialViewController interstitial) {
        // Dismissing clears the main slot, including requestHandler, so the next loadAd either
        // takes over a ready prefetch or sends a new request. The listener is told before the
        // controller is destroyed.
        synchronized (this) {
            adReady = false;
            if (listener != null) {
                listener.onInterstitialDismiss(this);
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
            listener.onInterstitialDismissed(this);
        }
    }

    @Override
    public void onBridge(final MRAIDInterstitialViewController interstitial, String command, Map<String, String> arguments) {
        // Only these two bridge commands toggle the close button; any other command is ignored.
        if (command.equals("MNHideClose")) {
            interstitial.hideCloseButton();
        } else if (command.equals("MNUnhideClose")) {
            interstitial.showCloseButton();
        }
    }

    /**
     * The holder class creates the map on first use of Singleton, which is the first
     * getInterstitial or exists call.
     */
    private static class Singleton {
        private static final Map<String, Interstitial> interstitialMap = new HashMap<>();
    }
}
