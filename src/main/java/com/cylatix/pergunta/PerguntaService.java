/*
 * Client for the "pergunta" REST resource. It loads a user's questions as a Pergunta array with
 * the progress flag on, and posts a RespostaUsuario with the flag off. It also points a Fresco
 * image view at an icon URL built from the base URL.
 */
package com.cylatix.pergunta;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylatix.service.RestService;
import com.cylatix.service.RestServiceListener;
import com.cylatix.service.ServiceMethodEnum;

public class PerguntaService extends RestService {

    public PerguntaService(Context context) {
        super(context, "pergunta");
    }

    public void carregarPerguntas(final String idUsuario, RestServiceListener callback) {
        try {

            this.mostrarProgress = true;

            this.execute(callback, "carregarPerguntas/" + idUsuario, null, ServiceMethodEnum.GET,
                    Pergunta[].class);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void iconeResposta(final SimpleDraweeView networkImageView, String idInteresse) {

        try {

            // Spaces in the id become "_@_" in the path. For example, "a b" gives
            // "iconeResposta/a_@_b". A null id throws here, and the exception is only printed.
            Uri uri = Uri.parse( this.getUrlBase() + "iconeResposta/" + idInteresse.replaceAll(" ", "_@_") );
            networkImageView.setImageURI(uri);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void responderPergunta(RespostaUsuario respUsuario, RestServiceListener callback) {

        this.mostrarProgress = false;

        this.execute(callback, "responderPergunta", respUsuario, ServiceMethodEnum.POST);

    }

}
