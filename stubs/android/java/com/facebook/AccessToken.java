/*
 * Stand-in for the Facebook SDK's AccessToken (sign-in service): the token of the profile that was
 * registered with the stand-in LoginButton and logged in.
 */
package com.facebook;

import org.json.JSONObject;

public class AccessToken {

    private static AccessToken currentAccessToken;

    private final JSONObject perfil;

    public AccessToken(JSONObject perfil) {
        this.perfil = perfil;
    }

    JSONObject getPerfil() {
        return perfil;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        currentAccessToken = token;
    }
}
