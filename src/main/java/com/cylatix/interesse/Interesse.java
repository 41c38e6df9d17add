package com.cylatix.interesse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An interest, identified by its key.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Interesse {

    private String chave;
    private String nome;

    public String getChave() {
        return chave;
    }

    public void setChave(String chave) {
        this.chave = chave;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }
}
