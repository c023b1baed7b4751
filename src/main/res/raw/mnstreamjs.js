(function () {
    /* The page side of MediaStream: the creative's calls become mnstream://command?query URLs that the stream
       reads, and the stream's mnstream._on... calls reach the handlers that the creative sets (mnstream.onopen...). */
    var mnstream = window.mnstream = {};

    function call(command, args) {
        var query = [];
        for (var key in args || {}) {
            if (args[key] !== undefined && args[key] !== null) {
                query.push(encodeURIComponent(key) + "=" + encodeURIComponent(args[key]));
            }
        }
        window.location.href = "mnstream://" + command + (query.length > 0 ? "?" + query.join("&") : "");
    }

    function handler(name) {
        return function () {
            if (typeof mnstream[name] === "function") {
                mnstream[name]();
            }
        };
    }

    mnstream.open = function (url, connectTimeout, idleTimeout) {
        call("open", { url: url, ct: connectTimeout || 0, it: idleTimeout || 0 });
    };
    mnstream.close = function () { call("close"); };
    mnstream.position = function (x, y, w, h, uo, vo) {
        call("position", { x: x, y: y, w: w, h: h, uo: uo || 0, vo: vo || 0 });
    };
    mnstream.reconnect = function (url, connectTimeout, idleTimeout) {
        call("reconnect", { url: url, ct: connectTimeout || 0, it: idleTimeout || 0 });
    };
    mnstream.mute = function () { call("mute"); };
    mnstream.unmute = function () { call("unmute"); };

    mnstream._onopen = handler("onopen");
    mnstream._onfailed = handler("onfailed");
    mnstream._onidletimeout = handler("onidletimeout");
    mnstream._onerror = handler("onerror");
    mnstream._onclose = handler("onclose");
})();
