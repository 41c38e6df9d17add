/*
 * Stand-in for the Facebook SDK's GraphRequest (sign-in service, no network): "me" answers with the
 * logged-in profile and "me/picture" with the profile's "picture" address, on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final String graphPath;
    private final Callback callback;

    /**
     * Parameters and httpMethod are dropped here, unlike the SDK, which sends them with the
     * request. Any path other than "me/picture" gets the whole profile.
     */
    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.token = token;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "me", null, HttpMethod.GET, new Callback() {
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onCompleted(new GraphResponse(responder()));
            }
        });
    }

    private JSONObject responder() {
        JSONObject perfil = token.getPerfil();
        if ("me/picture".equals(graphPath)) {
            try {
                return new JSONObject().put("data", new JSONObject().put("url", perfil.optString("picture")));
            } catch (JSONException e) {
                throw new FacebookException(e.getMessage());
            }
        }
        return perfil;
    }
}
