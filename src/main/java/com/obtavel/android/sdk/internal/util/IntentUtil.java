package com.obtavel.android.sdk.internal.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class IntentUtil {

    /**
     * @return whether the URL is an http or https URL
     */
    public static boolean isHttpUrl(final String url) {
        final String scheme = url == null ? null : Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * @return whether the URL has a scheme other than http and https, such as market: or an app's own
     */
    public static boolean isDeepLinkUrl(final String url) {
        // A URL without a scheme is neither kind. Whether an app handles the URL is checked
        // separately with isIntentPresent.
        return url != null && Uri.parse(url).getScheme() != null && !isHttpUrl(url);
    }

    /**
     * @return whether an activity resolves the intent
     */
    public static boolean isIntentPresent(final Context context, final Intent intent) {
        // With flags 0, activities without the DEFAULT category match too.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

}
