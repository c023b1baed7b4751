package com.obtavel.android.sdk;

/**
 * The Listener for ObtaVelInterstitial.
 */
public interface ObtaVelInterstitialListener {
	/**
	 * onInterstitialLoaded is called when the interstitial is successfully
	 * loaded from the server. This is called as soon as the interstitial is
	 * loaded. The ideal place to call {@link ObtaVelInterstitial#showAd()}.
	 * See {@link ObtaVelInterstitial#loadAd()}.
	 * 
	 * @param interstitial
	 *            The ObtaVelInterstitial
	 */
	public void onInterstitialLoaded(ObtaVelInterstitial interstitial);

	/**
	 * onInterstitialFailed is called when the interstitial fails to load from
	 * the server.
	 * 
	 * @param interstitial
	 *            The ObtaVelInterstitial
	 */
	public void onInterstitialFailed(ObtaVelInterstitial interstitial);

	/**
	 * onInterstitialShow is called just before the interstitial is to be
	 * shown to the user. See {@link ObtaVelInterstitial#showAd()}.
	 * 
	 * @param interstitial
	 *            The ObtaVelInterstitial
	 */
	public void onInterstitialShow(ObtaVelInterstitial interstitial);

	/**
	 * onInterstitialShown is called once the interstitial is successfully
	 * shown to the user. See {@link ObtaVelInterstitial#showAd()}.
	 * 
	 * @param interstitial
	 *            The ObtaVelInterstitial
	 */
	public void onInterstitialShown(ObtaVelInterstitial interstitial);

	/**
	 * onInterstitialDismissed is called once the interstitial is dismissed by
	 * the user.
	 * 
	 * @param interstitial
	 *            The ObtaVelInterstitial
	 */
	public void onInterstitialDismissed(ObtaVelInterstitial interstitial);

	/**
	 * onInterstitialDismiss is called when the interstitial is about to be
	 * dismissed by the user.
	 * 
	 * @param interstitial
	 *            The ObtaVelInterstitial
	 */
	public void onInterstitialDismiss(ObtaVelInterstitial interstitial);
}
