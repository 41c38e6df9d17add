/*
 * Carries the two user ids of a follow request through plain getters and setters; there are no
 * checks, so either id may be null.
 */
package com.cylatix.usuario;

/**
 * Request body of a follow: idUsuario follows idSeguidor.
 */
public class UsuarioSeguidor {

    private String idUsuario;
    private String idSeguidor;

    public String getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(String idUsuario) {
        this.idUsuario = idUsuario;
    }

    public String getIdSeguidor() {
        return idSeguidor;
    }

    public void setIdSeguidor(String idSeguidor) {
        this.idSeguidor = idSeguidor;
    }
}
