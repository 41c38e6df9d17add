/*
 * Builds request paths for the interest endpoints on top of RestService, which is created here
 * with the name "interesse", and passes each path to execute with the expected response type.
 * Spaces in any interest key placed in a path become "_@_", and some paths are also URL-encoded.
 * The feed requests set mostrarProgress to false and carregarInteresse sets it to true. Follow and
 * unfollow POST a UsuarioInteresse body.
 */
package com.cylatix.interesse;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylatix.post.Post;
import com.cylatix.service.RestService;
import com.cylatix.service.RestServiceListener;
import com.cylatix.service.ServiceMethodEnum;

import java.net.URLEncoder;

@SuppressWarnings({"unused"})
public class InteresseService extends RestService {

    public InteresseService(Context context) {
        super(context, "interesse");
    }

    public void iconeInteresse(SimpleDraweeView networkImageView, String idInteresse) {
        try {
            // Example: the key "Meu Tema" becomes "Meu_@_Tema", then "Meu_%40_Tema" after URL
            // encoding. On an exception the trace is printed and the view is left unchanged.
            Uri uri = Uri.parse(getUrlBase() + "iconeInteresse/" + URLEncoder.encode(idInteresse.replaceAll(" ", "_@_"), "utf-8"));
            networkImageView.setImageURI(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Builds the same path as iconeInteresse but without URL encoding, so "@" stays literal.
    public String iconeInteresseUrl(String idInteresse) {
        return getUrlBase() + "iconeInteresse/" + idInteresse.replaceAll(" ", "_@_");
    }

    public void feedInteresse(String idInteresse, Integer pagina, RestServiceListener callback) {
        try {
            mostrarProgress = false;
            // Example: the key "Meu Tema" and page 2 give "feedInteresse/Meu_@_Tema/2", with no
            // URL encoding.
            execute(callback, "feedInteresse/" + idInteresse.replaceAll(" ", "_@_") + "/" + pagina, null, ServiceMethodEnum.GET, Post[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void feedInteresseNovos(String idInteresse, String ultimoPost, RestServiceListener callback) {
        try {
            mostrarProgress = false;
            // Trims the key before replacing spaces; ultimoPost is the id of the newest post the
            // caller already holds.
            execute(callback, "feedInteresseNovos/" + idInteresse.trim().replaceAll(" ", "_@_") + "/" + ultimoPost, null, ServiceMethodEnum.GET, Post[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void carregarInteresse(String chave, RestServiceListener callback) {
        try {
            StringBuilder urlServico = new StringBuilder();
            urlServico.append("carregarInteresse/");
            String s = chave.replaceAll(" ", "_@_");
            urlServico.append(URLEncoder.encode(s != null ? s : "null", "utf-8"));
            mostrarProgress = true;
            execute(callback, urlServico.toString(), null, ServiceMethodEnum.GET, Interesse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // POSTs the user and interest pair as the request body; InteresseActivity passes a null
    // callback here and in adicionarInteresse.
    public void removerInteresse(UsuarioInteresse usuarioInteresse, RestServiceListener callback) {
        execute(callback, "removerInteresse", usuarioInteresse, ServiceMethodEnum.POST);
    }

    public void adicionarInteresse(UsuarioInteresse usuarioInteresse, RestServiceListener callback) {
        execute(callback, "adicionarInteresse", usuarioInteresse, ServiceMethodEnum.POST);
    }
}
