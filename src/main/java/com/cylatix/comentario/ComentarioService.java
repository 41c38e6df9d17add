/*
 * Calls the REST endpoints under the "comentario" path through RestService: a GET that returns a
 * post's comments as an array, and a POST that sends one comment.
 */
package com.cylatix.comentario;

import android.content.Context;

import com.cylatix.service.RestService;
import com.cylatix.service.RestServiceListener;
import com.cylatix.service.ServiceMethodEnum;

public class ComentarioService extends RestService {

    public ComentarioService(Context context) {
        super(context, "comentario");
    }

    public void listarPorPost(String idPost, RestServiceListener callback) {
        try {
            // Progress fields are set before execute; insertion sets none, and only listing
            // catches and prints exceptions.
            super.mostrarProgress = true;
            super.mensagemProgress = "Carregando Comentários";
            super.execute(callback, "listarPorPost/" + idPost, null, ServiceMethodEnum.GET, Comentario[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void inserirComentario(Comentario comentario, RestServiceListener callback) {
        super.execute(callback, "inserirComentario", comentario, ServiceMethodEnum.POST, Comentario.class);
    }
}
