/*
 * Plain data holder for a group invitation: a group id, a single user id and a list of invited
 * user ids. It holds no logic; the setters store the given list reference.
 */
package com.cylatix.grupo;

import java.util.List;

public class ConviteGrupo
{
    private String idGrupo;

    private String idUsuario;

    private List<String> idUsuariosConvidados;

    public String getIdGrupo()
    {
        return idGrupo;
    }

    public void setIdGrupo(String idGrupo)
    {
        this.idGrupo = idGrupo;
    }

    public List<String> getIdUsuariosConvidados()
    {
        return idUsuariosConvidados;
    }

    public void setIdUsuariosConvidados(List<String> idUsuariosConvidados)
    {
        this.idUsuariosConvidados = idUsuariosConvidados;
    }

    public String getIdUsuario()
    {
        return idUsuario;
    }

    public void setIdUsuario(String idUsuario)
    {
        this.idUsuario = idUsuario;
    }
}
