package com.cylatix.interesse;

/**
 * Request body that makes a user follow or unfollow an interest.
 */
public class UsuarioInteresse {

    private String idUsuario;
    private String chaveInte;

    public String getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(String idUsuario) {
        this.idUsuario = idUsuario;
    }

    public String getChaveInte() {
        return chaveInte;
    }

    public void setChaveInte(String chaveInte) {
        this.chaveInte = chaveInte;
    }
}
