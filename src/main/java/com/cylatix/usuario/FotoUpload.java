package com.cylatix.usuario;

/**
 * Request body of an avatar upload; foto is the image in Base64.
 */
public class FotoUpload {

    private String idUsuario;
    private String foto;

    public String getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(String idUsuario) {
        this.idUsuario = idUsuario;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }
}
