/*
 * Plain mutable record for one comment: each field is read and written only through its getter and
 * setter, with no checks, defaults or derived values, so every field starts as null until set. It
 * is the type that ComentarioService sends and receives and that ComentarioAdapter displays.
 */
package com.cylatix.comentario;

public class Comentario {

    private String id;

    private String idUsuarioCriador;

    private String nomeUsuarioCriador;

    /**
     * Boxed Long, so it is null until set; unboxing it into a long before a value is assigned
     * throws NullPointerException.
     */
    private Long pesoPositivo;

    private Long pesoNegativo;

    /**
     * The creation date is kept as text; nothing in this class parses or formats it.
     */
    private String dataCricaoStr;

    /**
     * User ids are held in one String, not a collection; this class imposes no format on how
     * several ids are combined.
     */
    private String usuariosPesoPositivoIds;

    private String usuariosPesoNegativoIds;

    private String mensagem;

    private String idPost;

    /**
     * Stored apart from idUsuarioCriador, so the comment's author and the post's author can
     * differ.
     */
    private String idUsuarioCriacaoPost;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdUsuarioCriador() {
        return idUsuarioCriador;
    }

    public void setIdUsuarioCriador(String idUsuarioCriador) {
        this.idUsuarioCriador = idUsuarioCriador;
    }

    public String getNomeUsuarioCriador() {
        return nomeUsuarioCriador;
    }

    public void setNomeUsuarioCriador(String nomeUsuarioCriador) {
        this.nomeUsuarioCriador = nomeUsuarioCriador;
    }

    public Long getPesoPositivo() {
        return pesoPositivo;
    }

    public void setPesoPositivo(Long pesoPositivo) {
        this.pesoPositivo = pesoPositivo;
    }

    public Long getPesoNegativo() {
        return pesoNegativo;
    }

    public void setPesoNegativo(Long pesoNegativo) {
        this.pesoNegativo = pesoNegativo;
    }

    public String getDataCricaoStr() {
        return dataCricaoStr;
    }

    public void setDataCricaoStr(String dataCricaoStr) {
        this.dataCricaoStr = dataCricaoStr;
    }

    public String getUsuariosPesoPositivoIds() {
        return usuariosPesoPositivoIds;
    }

    public void setUsuariosPesoPositivoIds(String usuariosPesoPositivoIds) {
        this.usuariosPesoPositivoIds = usuariosPesoPositivoIds;
    }

    public String getUsuariosPesoNegativoIds() {
        return usuariosPesoNegativoIds;
    }

    public void setUsuariosPesoNegativoIds(String usuariosPesoNegativoIds) {
        this.usuariosPesoNegativoIds = usuariosPesoNegativoIds;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public String getIdPost() {
        return idPost;
    }

    public void setIdPost(String idPost) {
        this.idPost = idPost;
    }

    public String getIdUsuarioCriacaoPost() {
        return idUsuarioCriacaoPost;
    }

    public void setIdUsuarioCriacaoPost(String idUsuarioCriacaoPost) {
        this.idUsuarioCriacaoPost = idUsuarioCriacaoPost;
    }
}
