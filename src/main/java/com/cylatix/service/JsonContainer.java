package com.cylatix.service;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The reply envelope of every REST call: whether the request was accepted, the name of the string
 * resource that describes a refusal, and the payload that RestService maps to the result class.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class JsonContainer {

    private Boolean sucesso;
    private String descricao;
    private Object dados;

    public Boolean getSucesso() {
        return sucesso;
    }

    public void setSucesso(Boolean sucesso) {
        this.sucesso = sucesso;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Object getDados() {
        return dados;
    }

    public void setDados(Object dados) {
        this.dados = dados;
    }
}
