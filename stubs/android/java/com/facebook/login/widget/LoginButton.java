/*
 * Stand-in for the Facebook SDK's LoginButton (sign-in service, no network). A tap logs in the profile
 * registered with registrarPerfil (by a test or the start) and hands the login to the callback; with
 * no profile registered the login is cancelled.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

public class LoginButton extends Button {

    private static JSONObject perfilRegistrado;

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                entrar();
            }
        });
    }

    /** The profile ("id", "name", optional "email", "birthday", "picture") the next login delivers. */
    public static void registrarPerfil(JSONObject perfil) {
        perfilRegistrado = perfil;
    }

    public void setReadPermissions(String... permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void entrar() {
        if (callback == null) {
            return;
        }
        if (perfilRegistrado == null) {
            callback.onCancel();
            return;
        }
        AccessToken token = new AccessToken(perfilRegistrado);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
    }
}
