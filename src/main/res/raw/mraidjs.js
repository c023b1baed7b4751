(function () {
    /* The page side of MRAIDView: it keeps what the view sets through mraid._set..., hands its events to the
       creative's listeners, and turns the creative's calls into mraid://command?query URLs that the view reads. */
    var mraid = window.mraid = {};

    var state = "loading";
    var placementType = "inline";
    var viewable = false;
    var expandProperties = { width: 0, height: 0, useCustomClose: false, isModal: true };
    var orientationProperties = { allowOrientationChange: true, forceOrientation: "none" };
    var resizeProperties = { width: 0, height: 0, offsetX: 0, offsetY: 0, customClosePosition: "top-right", allowOffscreen: true };
    var defaultPosition = { x: 0, y: 0, width: 0, height: 0 };
    var currentPosition = { x: 0, y: 0, width: 0, height: 0 };
    var maxSize = { width: 0, height: 0 };
    var screenSize = { width: 0, height: 0 };
    var features = {};
    var listeners = {};

    function copy(object) {
        var result = {};
        for (var key in object) {
            result[key] = object[key];
        }
        return result;
    }

    function position(x, y, width, height) {
        return { x: x, y: y, width: width, height: height };
    }

    mraid._setState = function (value) { state = value; };
    mraid._setPlacementType = function (value) { placementType = value; };
    mraid._setIsViewable = function (value) { viewable = value; };
    mraid._setExpandSize = function (width, height) { expandProperties.width = width; expandProperties.height = height; };
    mraid._setExpandPropertyUseCustomClose = function (value) { expandProperties.useCustomClose = value; };
    mraid._setOrientationPropertyAllowOrientationChange = function (value) { orientationProperties.allowOrientationChange = value; };
    mraid._setOrientationPropertyForceOrientation = function (value) { orientationProperties.forceOrientation = value; };
    mraid._setResizePosition = function (x, y, width, height) {
        resizeProperties.offsetX = x;
        resizeProperties.offsetY = y;
        resizeProperties.width = width;
        resizeProperties.height = height;
    };
    mraid._setResizePropertyCustomClosePosition = function (value) { resizeProperties.customClosePosition = value; };
    mraid._setResizePropertyAllowOffscreen = function (value) { resizeProperties.allowOffscreen = value; };
    mraid._setDefaultPosition = function (x, y, width, height) { defaultPosition = position(x, y, width, height); };
    mraid._setMaxSize = function (width, height) { maxSize = { width: width, height: height }; };
    mraid._setCurrentPosition = function (x, y, width, height) { currentPosition = position(x, y, width, height); };
    mraid._setScreenSize = function (width, height) { screenSize = { width: width, height: height }; };
    mraid._addFeature = function (feature) { features[feature] = true; };
    mraid._removeFeature = function (feature) { delete features[feature]; };

    mraid._fireEvent = function (event) {
        var args = Array.prototype.slice.call(arguments, 1);
        var eventListeners = (listeners[event] || []).slice();
        for (var i = 0; i < eventListeners.length; i++) {
            eventListeners[i].apply(window, args);
        }
    };

    mraid._call = function (command, args) {
        var query = [];
        for (var key in args || {}) {
            if (args[key] !== undefined && args[key] !== null) {
                query.push(encodeURIComponent(key) + "=" + encodeURIComponent(args[key]));
            }
        }
        window.location.href = "mraid://" + command + (query.length > 0 ? "?" + query.join("&") : "");
    };

    mraid.getVersion = function () { return "2.0"; };
    mraid.getState = function () { return state; };
    mraid.getPlacementType = function () { return placementType; };
    mraid.isViewable = function () { return viewable; };
    mraid.getExpandProperties = function () { return copy(expandProperties); };
    mraid.getOrientationProperties = function () { return copy(orientationProperties); };
    mraid.getResizeProperties = function () { return copy(resizeProperties); };
    mraid.getDefaultPosition = function () { return copy(defaultPosition); };
    mraid.getCurrentPosition = function () { return copy(currentPosition); };
    mraid.getMaxSize = function () { return copy(maxSize); };
    mraid.getScreenSize = function () { return copy(screenSize); };
    mraid.supports = function (feature) { return features[feature] === true; };

    mraid.addEventListener = function (event, listener) {
        (listeners[event] = listeners[event] || []).push(listener);
    };
    mraid.removeEventListener = function (event, listener) {
        var eventListeners = listeners[event] || [];
        for (var i = eventListeners.length - 1; i >= 0; i--) {
            if (listener === undefined || eventListeners[i] === listener) {
                eventListeners.splice(i, 1);
            }
        }
    };

    mraid.open = function (url) { mraid._call("open", { url: url }); };
    mraid.close = function () { mraid._call("close"); };
    mraid.expand = function (url) { mraid._call("expand", { url: url }); };
    mraid.resize = function () { mraid._call("resize"); };
    mraid.log = function (message) { mraid._call("log", { message: message }); };
    mraid.useCustomClose = function (useCustomClose) { mraid._call("expandProperties", { useCustomClose: useCustomClose }); };
    mraid.setExpandProperties = function (properties) {
        mraid._call("expandProperties", { width: properties.width, height: properties.height, useCustomClose: properties.useCustomClose });
    };
    mraid.setOrientationProperties = function (properties) {
        mraid._call("orientationProperties", { allowOrientationChange: properties.allowOrientationChange, forceOrientation: properties.forceOrientation });
    };
    mraid.setResizeProperties = function (properties) {
        mraid._call("resizeProperties", {
            width: properties.width,
            height: properties.height,
            offsetX: properties.offsetX,
            offsetY: properties.offsetY,
            customClosePosition: properties.customClosePosition,
            allowOffscreen: properties.allowOffscreen
        });
    };
})();
