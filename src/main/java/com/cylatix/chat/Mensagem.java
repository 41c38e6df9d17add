/*
 * Jackson-bound chat message. ChatActivity builds one locally for each send and each loading row,
 * and takes the rest from server replies.
 */
package com.cylatix.chat;

import java.util.Date;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A chat message. tipo is only kept on the client (whose row it is, or the loading row).
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Mensagem {

    /**
     * Null on a message just sent until the server replies; ChatActivity pauses polling while any
     * of its own messages has no id.
     */
    private String id;
    private String idChat;
    /**
     * Null on the loading row, which keeps that row from pausing the poll.
     */
    private String idUsuario;
    private String nomeUsuario;
    private String mensagem;
    /**
     * Start point of both the newer-message poll (last row) and the older-page request (first
     * row).
     */
    private Date data;
    /**
     * Set to ENVIADA on send, then replaced by the server's value.
     */
    private MensagemStatus status;
    private MensagemTipo tipo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdChat() {
        return idChat;
    }

    public void setIdChat(String idChat) {
        this.idChat = idChat;
    }

    public String getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(String idUsuario) {
        this.idUsuario = idUsuario;
    }

    public String getNomeUsuario() {
        return nomeUsuario;
    }

    public void setNomeUsuario(String nomeUsuario) {
        this.nomeUsuario = nomeUsuario;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public MensagemStatus getStatus() {
        return status;
    }

    public void setStatus(MensagemStatus status) {
        this.status = status;
    }

    public MensagemTipo getTipo() {
        return tipo;
    }

    public void setTipo(MensagemTipo tipo) {
        this.tipo = tipo;
    }
}
