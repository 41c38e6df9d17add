/*
 * Sends GET requests to two search endpoints, each with the URL-encoded expression as the last
 * path segment, and passes them to RestService.execute with the callback, expecting an array of
 * ResultadoBusca. Any exception is printed and swallowed, and the callback is not told of it from
 * here.
 */
package com.cylatix.busca;

import android.content.Context;

import com.cylatix.service.RestService;
import com.cylatix.service.RestServiceListener;
import com.cylatix.service.ServiceMethodEnum;

import java.net.URLEncoder;

public class BuscaService extends RestService {

    public BuscaService(Context context) {
        super(context, "busca");
    }

    public void busca(String exp, RestServiceListener callback) {
        try {
            StringBuilder urlServico = new StringBuilder();
            urlServico.append("busca/");
            // A null expression is sent as the text "null". A space goes as "%20", as a path takes it.
            urlServico.append(URLEncoder.encode(exp != null ? exp : "null", "utf-8").replace("+", "%20"));

            super.mostrarProgress = false;

            execute(callback, urlServico.toString(), null, ServiceMethodEnum.GET, ResultadoBusca[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void buscaPessoas(String exp,  RestServiceListener callback) {
        try {
            StringBuilder urlServico = new StringBuilder();
            urlServico.append("buscaPessoas/");
            // Encoding gives, for example, "João Silva" → "Jo%C3%A3o%20Silva".
            urlServico.append(URLEncoder.encode(exp != null ? exp : "null", "utf-8").replace("+", "%20"));

            super.mostrarProgress = false;

            execute(callback, urlServico.toString(), null, ServiceMethodEnum.GET, ResultadoBusca[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
