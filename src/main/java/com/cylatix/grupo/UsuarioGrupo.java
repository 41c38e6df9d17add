package com.cylatix.grupo;

/**
 * Links a user and a group: join, leave and the group's weight for the user.
 */
public class UsuarioGrupo {

    private String idUsuario;
    private String idGrupo;

    public String getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(String idUsuario) {
        this.idUsuario = idUsuario;
    }

    public String getIdGrupo() {
        return idGrupo;
    }

    public void setIdGrupo(String idGrupo) {
        this.idGrupo = idGrupo;
    }
}
