/*
 * Request body that UsuarioService.atualizarExp posts: a user id paired with a TipoExpEnum value,
 * with plain accessors and no validation.
 */
package com.cylatix.usuario;

public class UsuarioTipoExp {
    private String idUsuario;
    private TipoExpEnum tipoExpEnum;

    public String getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(String idUsuario) {
        this.idUsuario = idUsuario;
    }

    public TipoExpEnum getTipoExpEnum() {
        return tipoExpEnum;
    }

    public void setTipoExpEnum(TipoExpEnum tipoExpEnum) {
        this.tipoExpEnum = tipoExpEnum;
    }
}
