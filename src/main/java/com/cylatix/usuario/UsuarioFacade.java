package com.cylatix.usuario;

import android.content.Context;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

/**
 * Keeps the local usuario table and the bag's "usuario" entry in step.
 */
public class UsuarioFacade {
    private Context context;

    public UsuarioFacade(Context context) {
        this.context = context;
    }

    //salva o usuario no banco de dados e na bag da aplicação
    public void save(Usuario usuario) throws Exception {
        UsuarioDAO dao = new UsuarioDAO(context);
        dao.insert(usuario);
        PurpleBag.getApplicationBag().setAttribute("usuario", usuario);
    }

    //remove o usuario do banco de dados e bag da aplicação
    public void delete(Usuario usuario) throws Exception {
        UsuarioDAO dao = new UsuarioDAO(context);
        dao.delete(usuario.getId());
        // After this, the bag holds no user, and UsuarioActivity cannot open its profile.
        PurpleBag.getApplicationBag().setAttribute("usuario", null);
    }

    //busca o primeiro usuario do banco de dados
    public Usuario retrievePrimeiro() {
        // A database failure is logged and returned as null, the same as an empty table.
        Usuario usuario = null;
        try {
            UsuarioDAO dao = new UsuarioDAO(context);
            usuario = dao.select();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return usuario;
    }

}
