/*
 * Wraps the REST calls under the "pessoa" path. Each method builds a relative path from its
 * arguments, picks the expected result type and passes both to the inherited execute, which
 * reports through the given callback. Exceptions thrown while starting a request are printed and
 * swallowed, so callers get no error back from these methods.
 */
package com.cylatix.pessoa;

import android.content.Context;

import com.cylatix.post.Post;
import com.cylatix.service.RestService;
import com.cylatix.service.RestServiceListener;
import com.cylatix.service.ServiceMethodEnum;
import com.cylatix.usuario.Usuario;

public class PessoaService extends RestService {

    public PessoaService(Context context) {
        super(context, "pessoa");
    }

    public void carregar(String idUsuario, RestServiceListener callback) {

        try {
            // The progress flag is an instance field, so each method sets it just before its
            // request: off for the profile and timeline loads, on for the two follow lists.
            this.mostrarProgress = false;
            execute(callback, "carregar/" + idUsuario, null, ServiceMethodEnum.GET, Usuario.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void linhaTempo(String idUsuario, Integer pagina, RestServiceListener callback) {

        try {
            this.mostrarProgress = false;
            // For example, user "u1" and page 2 give "linhaTempo/u1/2", relative to the "pessoa"
            // base.
            execute(callback, "linhaTempo/" + idUsuario + "/" + pagina, null, ServiceMethodEnum.GET, Post[].class);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void linhaTempoNovos(String idUsuario, String ultimoPost, RestServiceListener callback) {

        try {
            this.mostrarProgress = false;
            execute(callback, "linhaTempoNovos/" + idUsuario + "/" + ultimoPost, null, ServiceMethodEnum.GET, Post[].class);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void seguindo(String idUsuario, RestServiceListener callback) {

        try {
            this.mostrarProgress = true;
            execute(callback, "seguindo/" + idUsuario, null, ServiceMethodEnum.GET, Usuario[].class);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void seguidores(String idUsuario, RestServiceListener callback) {

        try {
            this.mostrarProgress = true;
            execute(callback, "seguidores/" + idUsuario, null, ServiceMethodEnum.GET, Usuario[].class);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
