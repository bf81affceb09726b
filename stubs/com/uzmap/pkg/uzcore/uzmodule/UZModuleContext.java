// Stand-in for the uzmap module engine, which no registry serves: one JavaScript call, with its
// params and the page's callback that gets the reply.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class UZModuleContext {

    /** The page's callback. */
    public interface Callback {
        void onReply(JSONObject ret, JSONObject err);
    }

    private JSONObject mParams;
    private Callback mCallback;

    public UZModuleContext(JSONObject params, Callback callback) {
        mParams = params;
        mCallback = callback;
    }

    public String optString(String name) {
        return mParams.optString(name);
    }

    public String optString(String name, String fallback) {
        return mParams.optString(name, fallback);
    }

    public int optInt(String name, int fallback) {
        return mParams.optInt(name, fallback);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return mParams.optBoolean(name, fallback);
    }

    public JSONObject optJSONObject(String name) {
        return mParams.optJSONObject(name);
    }

    public void success(JSONObject ret, boolean delete) {
        reply(ret, null, delete);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        reply(ret, err, delete);
    }

    /** After a reply that deletes the callback, the page hears no more from this call. */
    private void reply(JSONObject ret, JSONObject err, boolean delete) {
        if (mCallback != null) {
            mCallback.onReply(ret, err);
        }
        if (delete) {
            mCallback = null;
        }
    }
}
