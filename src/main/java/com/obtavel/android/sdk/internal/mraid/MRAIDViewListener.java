/*
 * Callbacks through which MRAIDView tells its host about page load, opened links, expand, resize,
 * close, orientation changes and unrecognized bridge commands.
 */
package com.obtavel.android.sdk.internal.mraid;

import android.net.Uri;

import java.util.Map;

public interface MRAIDViewListener {

    void onLoaded(MRAIDView view);
    void onFailed(MRAIDView view);
    void onOpen(MRAIDView view, Uri uri);
    void onExpand(MRAIDView view, Uri url);
    void onClose(MRAIDView view);
    void onReorient(MRAIDView view);
    void onResize(MRAIDView view);
    void onBridge(MRAIDView view, String command, Map<String, String> arguments);

}
