package com.obtavel.android.sdk;

import android.content.Context;
import android.view.ViewGroup;

import com.obtavel.android.sdk.internal.Interstitial;

import java.util.Map;

/**
 * ObtaVelInterstitial is an abstract class for generating and handling Interstitial banners.
 */
public abstract class ObtaVelInterstitial {

	/**
	 * Get an instance of ObtaVelInterstitial for the given parameters. Request
	 * a banner for the given adUnitId.
	 * 
	 * @param context
	 *            : Your context
	 * @param adUnitId
	 *            : The Ad Unit ID that needs to shown in the banner. This is
	 *            generally associated with location of the banner in the
	 *            application. For example, the server can decide to show
	 *            permanent banner in the main menu and an interstitial at the
	 *            end of the game (once application is closed) to show pop-up
	 *            ads. This helps the server to decide which banner to return.
	 * @param parameters
	 *            : The custom parameters that need to be posted to the server.
	 *            For example, if you are interested in knowing the current
	 *            game score value in the server logs, you can put that in the
	 *            custom parameters. These parameters are generally shown very
	 *            useful in obtaining an overall picture of the game status
	 *            along with the campaign statistics.
	 * @return Returns an instance of ObtaVelInterstitial.
	 * @see {@link #setListener(ObtaVelInterstitialListener)},
	 *      {@link #isAdReady()}, {@link #loadAd(Map)},
	 *      {@link #showAd()}
	 */
	public static ObtaVelInterstitial getInterstitial(Context context, String adUnitId, Map<String, String> parameters) {
		// Creation is delegated to the internal Interstitial class; this abstract type only
		// defines the public contract. Whatever the internal factory returns is handed back
		// unchanged. All four overloads end up here.
		return Interstitial.getInterstitial(context, adUnitId, parameters);
	}

	/**
	 * The method is an alternate method to
	 * {@link #getInterstitial(Context, String, Map)}.
	 * 
	 * @param viewGroup
	 *            : A nonnull ViewGroup for getting the context.
	 * @param adUnitId
	 *            : The Ad Unit ID that needs to shown in the banner. This is
	 *            generally associated with location of the banner in the
	 *            application. For example, the server can decide to show
	 *            permanent banner in the main menu and an interstitial at the
	 *            end of the game (once application is closed) to show pop-up
	 *            ads. This helps the server to decide which banner to return.
	 * @param parameters
	 *            : The custom parameters that need to be posted to the server.
	 *            For example, if you are interested in knowing the current
	 *            game score value in the server logs, you can put that in the
	 *            custom parameters. These parameters are generally shown very
	 *            useful in obtaining an overall picture of the game status
	 *            along with the campaign statistics.
	 * @return Returns an instance of ObtaVelInterstitial.
	 * @see {@link #setListener(ObtaVelInterstitialListener)},
	 *      {@link #isAdReady()}, {@link #loadAd(Map)},
	 *      {@link #showAd()}
	 */
	public static ObtaVelInterstitial getInterstitial(ViewGroup viewGroup, String adUnitId, Map<String, String> parameters) {
		// The view group only supplies its context. A null viewGroup throws a NullPointerException
		// here, before anything is delegated. This call goes straight to the internal factory
		// rather than through the Context overload.
		return Interstitial.getInterstitial(viewGroup.getContext(), adUnitId, parameters);
	}

	/**
	 * The method is an alternate method to
	 * {@link #getInterstitial(Context, String, Map)}. Get an instance of
	 * ObtaVelInterstitial for the given parameters. Request a banner for the
	 * given adUnitId.
	 * 
	 * @param context
	 *            : Your context.
	 * @param adUnitId
	 *            : The Ad Unit ID that needs to shown in the banner. This is
	 *            generally associated with location of the banner in the
	 *            application. For example, the server can decide to show
	 *            permanent banner in the main menu and an interstitial at the
	 *            end of the game (once application is closed) to show pop-up
	 *            ads. This helps the server to decide which banner to return.
	 * @return Returns an instance of ObtaVelInterstitial.
	 * @see {@link #setListener(ObtaVelInterstitialListener)},
	 *      {@link #isAdReady()}, {@link #loadAd()}, {@link #showAd()}
	 */
	public static ObtaVelInterstitial getInterstitial(Context context, String adUnitId) {
		// Without custom parameters, null is passed as the map. The three-argument path must
		// therefore accept a null parameters map as meaning "none".
		return getInterstitial(context, adUnitId, null);
	}

	/**
	 * The method is an alternate method to
	 * {@link #getInterstitial(Context, String, Map)}.
	 * 
	 * @param viewGroup
	 *            : A nonnull ViewGroup for getting the context.
	 * @param adUnitId
	 *            : The Ad Unit ID that needs to shown in the banner. This is
	 *            generally associated with location of the banner in the
	 *            application. For example, the server can decide to show
	 *            permanent banner in the main menu and an interstitial at the
	 *            end of the game (once application is closed) to show pop-up
	 *            ads. This helps the server to decide which banner to return.
	 * @return Returns an instance of ObtaVelInterstitial.
	 * @see {@link #setListener(ObtaVelInterstitialListener)},
	 *      {@link #isAdReady()}, {@link #loadAd()}, {@link #showAd()}
	 */
	public static ObtaVelInterstitial getInterstitial(ViewGroup viewGroup, String adUnitId) {
		// Chains through the Context overload with a null map, so it behaves exactly like
		// getInterstitial(viewGroup.getContext(), adUnitId). A null viewGroup fails here with a
		// NullPointerException.
		return getInterstitial(viewGroup.getContext(), adUnitId, null);
	}

	/**
	 * The is your ObtaVelInterstitialListener. This will be notified when the
	 * interstitial is loaded, when it fails to load, when it is shown, when it
	 * is dismissed.
	 * 
	 * @param listener
	 *            : The corresponding ObtaVelInterstitialListener.
	 * @see ObtaVelInterstitialListener
	 */
	public abstract void setListener(ObtaVelInterstitialListener listener);

	/**
	 * Get the value of isAdReady flag, indicating whether the interstitial is
	 * loaded or not.
	 * 
	 * @return Returns the boolean value of isAdReady. Returns TRUE when the
	 *         interstitial is loaded inside the ObtaVelInterstitial. False
	 *         otherwise.
	 * @see #showAd()
	 */
	public abstract boolean isAdReady();

	/**
	 * This method is asynchronous and makes a request to the server to load the
	 * banner in the background. Once the banner is successfully loaded, the
	 * {@link ObtaVelInterstitialListener.onInterstitialLoaded} is called. In
	 * case of error, the
	 * {@link ObtaVelInterstitialListener.onInterstitialFailed} is called.
	 * 
	 * @see ObtaVelInterstitialListener
	 */
	public abstract void loadAd();

	/**
	 * This method is asynchronous and makes a request to the server to load the
	 * banner in the background. Once the banner is successfully loaded, the
	 * {@link ObtaVelInterstitialListener.onInterstitialLoaded} is called. In
	 * case of error, the
	 * {@link ObtaVelInterstitialListener.onInterstitialFailed} is called.
	 * 
	 * @param customParams
	 *            : The custom parameters that need to be posted to the server.
	 *            For example, if you are interested in knowing the current
	 *            game score value in the server logs, you can put that in the
	 *            custom parameters. These parameters are generally shown very
	 *            useful in obtaining an overall picture of the game status
	 *            along with the campaign statistics.
	 * @see ObtaVelInterstitialListener
	 */
	public abstract void loadAd(Map<String, String> customParams);

	/**
	 * Show the loaded interstitial to the user. Once the banner is
	 * successfully shown, the
	 * {@link ObtaVelInterstitialListener.onInterstitialShown} is called.
	 * 
	 * @see ObtaVelInterstitialListener
	 */
	public abstract void showAd();
}
