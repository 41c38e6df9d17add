/*
 * Jackson-bound data holder for a chat, filled from the server's JSON and sent back to it, with
 * fields unknown to this class skipped on read; ChatActivity reads its name and type to set the
 * title and menu.
 */
package com.cylatix.chat;

import com.cylatix.endereco.Endereco;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A chat. An open chat has an epicentro and a raio in km; a closed one lists its usuarios' ids.
 * dados carries a new image in Base64.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Chat {

    private String id;
    private String nome;
    /**
     * ChatActivity shows the add-people menu item only when this is PRIVADO_GRUPO.
     */
    private TipoChat tipoChat;
    /**
     * A Boolean object, so it can be null when the JSON has no such field.
     */
    private Boolean fgPublico;
    /**
     * Only set for an open chat; ChatActivity does not read it.
     */
    private Endereco epicentro;
    private String idUsuarioCriador;
    private Integer raio;
    /**
     * Empty except when an image is being sent; the server's reply is not shown to fill it.
     */
    private String dados;
    /**
     * Only set for a closed chat.
     */
    private List<String> usuarios;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public TipoChat getTipoChat() {
        return tipoChat;
    }

    public void setTipoChat(TipoChat tipoChat) {
        this.tipoChat = tipoChat;
    }

    public Boolean getFgPublico() {
        return fgPublico;
    }

    public void setFgPublico(Boolean fgPublico) {
        this.fgPublico = fgPublico;
    }

    public Endereco getEpicentro() {
        return epicentro;
    }

    public void setEpicentro(Endereco epicentro) {
        this.epicentro = epicentro;
    }

    public String getIdUsuarioCriador() {
        return idUsuarioCriador;
    }

    public void setIdUsuarioCriador(String idUsuarioCriador) {
        this.idUsuarioCriador = idUsuarioCriador;
    }

    public Integer getRaio() {
        return raio;
    }

    public void setRaio(Integer raio) {
        this.raio = raio;
    }

    public String getDados() {
        return dados;
    }

    public void setDados(String dados) {
        this.dados = dados;
    }

    public List<String> getUsuarios() {
        return usuarios;
    }

    public void setUsuarios(List<String> usuarios) {
        this.usuarios = usuarios;
    }
}
