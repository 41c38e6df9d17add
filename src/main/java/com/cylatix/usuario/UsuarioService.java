/*
 * Client for the "usuario" REST resource. Each method names a path and passes RestService.execute
 * the callback, request body, HTTP method and, where a typed response is expected, its class.
 * Calls on one instance share the inherited mostrarProgress and preProcess fields, so a method
 * that does not set mostrarProgress runs with whatever value the previous call left. The avatar
 * methods make no request and only build URLs for Fresco views.
 */
package com.cylatix.usuario;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylatix.interesse.InteressePeso;
import com.cylatix.service.RestService;
import com.cylatix.service.RestServiceListener;
import com.cylatix.service.RestServicePreProcessListener;
import com.cylatix.service.ServiceMethodEnum;
import com.cylatix.util.ImagemUtil;

public class UsuarioService extends RestService {

    public UsuarioService(Context context) {
        super(context, "usuario");
    }

    //faz o login de usuario
    public void loginFB(Usuario usuario, RestServiceListener callback) {
        mostrarProgress = true;
        execute(callback, "loginFB", usuario, ServiceMethodEnum.POST, Usuario.class);
    }

    public void mostrarAvatar(SimpleDraweeView networkImageView, String idUsuario) {
        // Appends the path and id to getUrlBase(); for example, id "42" gives getUrlBase() +
        // "mostrarAvatar/42". mostrarAvatarGrande and mostrarAvatarUrl follow the same pattern.
        Uri uri = Uri.parse(super.getUrlBase() + "mostrarAvatar/" + idUsuario);
        networkImageView.setImageURI(uri);
    }

    public void mostrarAvatarGrande(SimpleDraweeView networkImageView, String idUsuario) {
        Uri uri = Uri.parse(super.getUrlBase() + "mostrarAvatarGrande/" + idUsuario);
        networkImageView.setImageURI(uri);
    }

    public String mostrarAvatarUrl(String idUsuario) {
        return super.getUrlBase() + "mostrarAvatar/" + idUsuario;
    }

    //carrega o usuario
    public void carregar(String idUsuario, RestServiceListener callback) {
        try {
            mostrarProgress = false;
            // The id goes straight into the path. Exceptions from execute are printed and not
            // rethrown to the caller.
            execute(callback, "carregar/" + idUsuario, null, ServiceMethodEnum.GET, Usuario.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //faz o login de usuario
    public void login(Usuario usuario, RestServiceListener callback) {
        mostrarProgress = true;
        execute(callback, "login", usuario, ServiceMethodEnum.POST, Usuario.class);
    }

    //cria um novo usuario
    public void novo(Usuario usuario, RestServiceListener callback) {
        mostrarProgress = true;
        execute(callback, "novo", usuario, ServiceMethodEnum.POST, Usuario.class);
    }

    public void interesses(String idUsuario, RestServiceListener callback) {
        try {
            mostrarProgress = false;
            // Same pattern as carregar, but the response is parsed as an InteressePeso array.
            execute(callback, "interesses/" + idUsuario, null, ServiceMethodEnum.GET, InteressePeso[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void adicionarSeguindo(UsuarioSeguidor usuarioSeguidor, RestServiceListener callback) {
        mostrarProgress = false;
        // No response class is given here, unlike the Usuario-returning calls above.
        execute(callback, "adicionarSeguindo", usuarioSeguidor, ServiceMethodEnum.POST);
    }

    public void removerSeguindo(UsuarioSeguidor usuarioSeguidor, RestServiceListener callback) {
        mostrarProgress = false;
        execute(callback, "removerSeguindo", usuarioSeguidor, ServiceMethodEnum.POST);
    }

    public void atualizarInfoNotificacao(InfoNotificacao infoNotificacao, RestServiceListener callback) {
        // Sets no mostrarProgress value; this and the other methods below inherit the value left
        // by the previous call on this instance.
        execute(callback, "atualizarInfoNotificacao", infoNotificacao, ServiceMethodEnum.POST);
    }

    public void atualizar(Usuario usuario, RestServiceListener callback) {
        execute(callback, "atualizar", usuario, ServiceMethodEnum.POST);
    }

    public void uploadFotoAvatar(final Bitmap bitmapFoto, final FotoUpload fotoUpload, RestServiceListener callback) {
        // The Base64 conversion is placed in the inherited preProcess field instead of running
        // here, and that field stays set on this instance after the call. A null bitmap leaves
        // fotoUpload's foto unchanged.
        preProcess = new RestServicePreProcessListener() {
            @Override
            public void process() {
                if (bitmapFoto != null) {
                    String base64 = ImagemUtil.converteImagemBase64(bitmapFoto);
                    fotoUpload.setFoto(base64);
                }
            }
        };

        execute(callback, "uploadFotoAvatar", fotoUpload, ServiceMethodEnum.POST);
    }

    public void atualizarExp(UsuarioTipoExp usuario, RestServiceListener callback) {
        execute(callback, "atualizarExp", usuario, ServiceMethodEnum.POST);
    }

    public void atualizarInfoLocal(Usuario usuario, RestServiceListener callback) {
        execute(callback, "atualizarInfoLocal", usuario, ServiceMethodEnum.POST);
    }

}
