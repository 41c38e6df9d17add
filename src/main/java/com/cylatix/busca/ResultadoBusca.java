package com.cylatix.busca;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One search hit: the id is the group id, the interest key or the user id, by tipoResultado.
 * selecionado is only kept on the client.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ResultadoBusca {

    private String id;
    private String titulo;
    private TipoResultadoBuscaEnum tipoResultado;
    private Boolean selecionado;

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

    public TipoResultadoBuscaEnum getTipoResultado() {
        return tipoResultado;
    }

    public void setTipoResultado(TipoResultadoBuscaEnum tipoResultado) {
        this.tipoResultado = tipoResultado;
    }

    public Boolean getSelecionado() {
        return selecionado;
    }

    public void setSelecionado(Boolean selecionado) {
        this.selecionado = selecionado;
    }

    /**
     * Equal by id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ResultadoBusca)) return false;
        String outro = ((ResultadoBusca) o).id;
        return id != null ? id.equals(outro) : outro == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
