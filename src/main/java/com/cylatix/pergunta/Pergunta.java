package com.cylatix.pergunta;

import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A profile question; single choice unless fgMultiplaEscolha is true.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Pergunta {

    private String id;
    private String titulo;
    private List<Resposta> respostas;
    private Boolean fgMultiplaEscolha;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public List<Resposta> getRespostas() {
        return respostas;
    }

    public void setRespostas(List<Resposta> respostas) {
        this.respostas = respostas;
    }

    public Boolean getFgMultiplaEscolha() {
        return fgMultiplaEscolha;
    }

    public void setFgMultiplaEscolha(Boolean fgMultiplaEscolha) {
        this.fgMultiplaEscolha = fgMultiplaEscolha;
    }
}
