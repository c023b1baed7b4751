/*
 * Callback interface through which an interstitial controller reports loading, failure, showing
 * and dismissing (each announced before and after) and bridge calls that carry a name and string
 * parameters.
 */
package com.obtavel.android.sdk.internal.mraid;

import java.util.Map;

public interface MRAIDInterstitialListener {

	void onLoaded(MRAIDInterstitialViewController viewController);

	void onShow(MRAIDInterstitialViewController viewController);

	void onShown(MRAIDInterstitialViewController viewController);

	void onDismiss(MRAIDInterstitialViewController viewController);

	void onDismissed(MRAIDInterstitialViewController viewController);

	void onFailed(MRAIDInterstitialViewController viewController);

	void onBridge(MRAIDInterstitialViewController viewController, String name, Map<String, String> params);

}
