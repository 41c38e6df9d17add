/*
 * Holds one user's answer to one question as three string ids, for the question, the user and the
 * chosen answer, each with a plain getter and setter and no other logic.
 */
package com.cylatix.pergunta;

public class RespostaUsuario {

    private String idPergunta;
    private String idUsuario;
    private String idResposta;

    public String getIdPergunta() {
        return idPergunta;
    }

    public void setIdPergunta(String idPergunta) {
        this.idPergunta = idPergunta;
    }

    public String getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(String idUsuario) {
        this.idUsuario = idUsuario;
    }

    public String getIdResposta() {
        return idResposta;
    }

    public void setIdResposta(String idResposta) {
        this.idResposta = idResposta;
    }

}
