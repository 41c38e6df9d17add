package com.cylatix.notificacao;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A notification for the user. idRemetente and nomeRemetente name who caused it; idLink is the
 * item it opens (post, chat, person or interest key), by tipoRemetente.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Notificacao {

    private String id;
    private String mensagem;
    private TipoRemetenteEnum tipoRemetente;
    private String idRemetente;
    private String nomeRemetente;
    private String idLink;
    private Boolean fgLido;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public TipoRemetenteEnum getTipoRemetente() {
        return tipoRemetente;
    }

    public void setTipoRemetente(TipoRemetenteEnum tipoRemetente) {
        this.tipoRemetente = tipoRemetente;
    }

    public String getIdRemetente() {
        return idRemetente;
    }

    public void setIdRemetente(String idRemetente) {
        this.idRemetente = idRemetente;
    }

    public String getNomeRemetente() {
        return nomeRemetente;
    }

    public void setNomeRemetente(String nomeRemetente) {
        this.nomeRemetente = nomeRemetente;
    }

    public String getIdLink() {
        return idLink;
    }

    public void setIdLink(String idLink) {
        this.idLink = idLink;
    }

    public Boolean getFgLido() {
        return fgLido;
    }

    public void setFgLido(Boolean fgLido) {
        this.fgLido = fgLido;
    }
}
