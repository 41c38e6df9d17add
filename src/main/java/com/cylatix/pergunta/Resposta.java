package com.cylatix.pergunta;

import com.cylatix.interesse.Interesse;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One answer of a question, with the interest that choosing it adds to the user. selecionada is
 * only kept on the client.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Resposta {

    private String id;
    private String resposta;
    private Interesse interesse;
    private Boolean selecionada;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getResposta() {
        return resposta;
    }

    public void setResposta(String resposta) {
        this.resposta = resposta;
    }

    public Interesse getInteresse() {
        return interesse;
    }

    public void setInteresse(Interesse interesse) {
        this.interesse = interesse;
    }

    public Boolean getSelecionada() {
        return selecionada;
    }

    public void setSelecionada(Boolean selecionada) {
        this.selecionada = selecionada;
    }
}
