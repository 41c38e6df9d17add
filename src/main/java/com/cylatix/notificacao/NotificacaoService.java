/*
 * Wraps the "notificacao" REST resource. Each method builds a path from the user id and passes it
 * to the inherited execute as a GET, after setting the mostrarProgress flag to false. The two
 * loaders ask for the reply to be read as a Notificacao array, and they catch any exception and
 * only print it. The mark and clear calls pass no result type and let exceptions reach the caller.
 */
package com.cylatix.notificacao;

import android.content.Context;

import com.cylatix.service.RestService;
import com.cylatix.service.RestServiceListener;
import com.cylatix.service.ServiceMethodEnum;

public class NotificacaoService extends RestService {

    public NotificacaoService(Context context) {
        super(context, "notificacao");
    }

    public void carregar(String idUsuario, RestServiceListener callback) {
        try {
            this.mostrarProgress = false;
            this.execute(callback, "carregar/" + idUsuario, null, ServiceMethodEnum.GET,
                    Notificacao[].class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void carregarNovas(String idUsuario, String ultimaNotificacao, RestServiceListener callback) {
        try {
            this.mostrarProgress = false;
            // The path joins both values as segments. For example, carregarNovas("7", "42", cb)
            // requests "carregarNovas/7/42".
            this.execute(callback, "carregarNovas/" + idUsuario + "/" + ultimaNotificacao, null, ServiceMethodEnum.GET,
                    Notificacao[].class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void marcarNotificacoesLida(String idUsuario, RestServiceListener callback) {
        this.mostrarProgress = false;
        this.execute(callback, "marcarNotificacoesLida/" + idUsuario, null, ServiceMethodEnum.GET);
    }

    public void limparNotificacoesLida(String idUsuario, RestServiceListener callback) {
        this.mostrarProgress = false;
        this.execute(callback, "limparNotificacoesLida/" + idUsuario, null, ServiceMethodEnum.GET);
    }
}
