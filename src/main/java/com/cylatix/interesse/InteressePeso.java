package com.cylatix.interesse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An interest with its weight for a user or group.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class InteressePeso {

    private String chave;
    private String nome;
    private Integer peso;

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

    public Integer getPeso() {
        return peso;
    }

    public void setPeso(Integer peso) {
        this.peso = peso;
    }

    /**
     * Equal by chave.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InteressePeso)) return false;
        String outro = ((InteressePeso) o).chave;
        return chave != null ? chave.equals(outro) : outro == null;
    }

    @Override
    public int hashCode() {
        return chave != null ? chave.hashCode() : 0;
    }
}
