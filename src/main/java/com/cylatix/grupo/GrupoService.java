/*
 * Builds the paths of the "grupo" REST service and passes each call to RestService.execute with
 * the HTTP method and, when given, the class the reply is parsed into. Reads put ids and page
 * numbers straight into the path, while writes send an object as the body. The two image uploads
 * set preProcess before execute, so the Bitmap is encoded into the group's dados as part of the
 * request. imagemGrupo makes no request and only builds a URL for Fresco.
 */
package com.cylatix.grupo;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylatix.post.Post;
import com.cylatix.service.RestService;
import com.cylatix.service.RestServiceListener;
import com.cylatix.service.RestServicePreProcessListener;
import com.cylatix.service.ServiceMethodEnum;
import com.cylatix.usuario.Usuario;
import com.cylatix.util.ImagemUtil;

/**
 * Client for the "grupo" REST service. Each instance is a single AsyncTask, so create a new
 * GrupoService for every request.
 */
public class GrupoService extends RestService {

    public GrupoService(Context context) {
        // Every path below is relative to this service.
        super(context, "grupo");
    }

    public void imagemGrupo(SimpleDraweeView networkImageView, String idGrupo) {
        // Only sets the URL; Fresco fetches and caches the image, and execute is not called.
        networkImageView.setImageURI(Uri.parse(imagemGrupoUrl(idGrupo)));
    }

    public String imagemGrupoUrl(String idGrupo) {
        // For idGrupo "g1" the URL is the base URL followed by "imagemGrupo/g1".
        return getUrlBase() + "imagemGrupo/" + idGrupo;
    }

    public void carregarGrupo(String idGrupo, String idUsuario, RestServiceListener callback) {
        // Ids are concatenated unencoded, so a null id becomes the segment "null".
        execute(callback, "carregarGrupo/" + idGrupo + "/" + idUsuario, null, ServiceMethodEnum.GET, Grupo.class);
    }

    /**
     * pagina is an Integer, so null also becomes the segment "null".
     */
    public void feedGrupo(String idGrupo, Integer pagina, RestServiceListener callback) {
        execute(callback, "feedGrupo/" + idGrupo + "/" + pagina, null, ServiceMethodEnum.GET, Post[].class);
    }

    public void feedGrupoNovos(String idGrupo, String ultimoPost, RestServiceListener callback) {
        // The post id goes into the path as it is; the reply is parsed as Post[].
        execute(callback, "feedGrupoNovos/" + idGrupo + "/" + ultimoPost, null, ServiceMethodEnum.GET, Post[].class);
    }

    public void primeirosParticipantes(String idGrupo, int quantidade, RestServiceListener callback) {
        // quantidade caps how many users the server is asked for.
        execute(callback, "primeirosParticipantes/" + idGrupo + "/" + quantidade, null, ServiceMethodEnum.GET, Usuario[].class);
    }

    public void participantes(String idGrupo, int pagina, RestServiceListener callback) {
        execute(callback, "participantes/" + idGrupo + "/" + pagina, null, ServiceMethodEnum.GET, Usuario[].class);
    }

    public void listarAtivosPorUsuario(String idUsuario, RestServiceListener callback) {
        execute(callback, "listarAtivosPorUsuario/" + idUsuario, null, ServiceMethodEnum.GET, Grupo[].class);
    }

    /**
     * The user's first active group; the reply is empty when there is none.
     */
    public void carregarPrimeiroAtivosPorUsuario(String idUsuario, RestServiceListener callback) {
        execute(callback, "carregarPrimeiroAtivosPorUsuario/" + idUsuario, null, ServiceMethodEnum.GET, Grupo.class);
    }

    public void adicionarUsuarioGrupo(UsuarioGrupo usuarioGrupo, RestServiceListener callback) {
        // No reply class is given, unlike the reads above.
        execute(callback, "adicionarUsuarioGrupo", usuarioGrupo, ServiceMethodEnum.POST);
    }

    public void removerUsuarioGrupo(UsuarioGrupo usuarioGrupo, RestServiceListener callback) {
        execute(callback, "removerUsuarioGrupo", usuarioGrupo, ServiceMethodEnum.POST);
    }

    public void mudarPesoUsuarioGrupo(UsuarioGrupo usuarioGrupo, RestServiceListener callback) {
        execute(callback, "mudarPesoUsuarioGrupo", usuarioGrupo, ServiceMethodEnum.POST);
    }

    public void convidarPessoas(ConviteGrupo convite, RestServiceListener callback) {
        execute(callback, "convidarPessoas", convite, ServiceMethodEnum.POST);
    }

    /**
     * Creates the group of the user idUsuarioCriador, who becomes its leader; the cover, when
     * given, travels in grupo.dados. The reply is the new group's id.
     */
    public void novoGrupo(final Bitmap bitmap, final Grupo grupo, RestServiceListener callback) {
        // Set before execute so it applies to this request; only novoGrupo sets it.
        mostrarProgress = true;
        // grupo is the same object passed to execute as the body, so dados set here is what gets
        // sent.
        preProcess = new RestServicePreProcessListener() {
            @Override
            public void process() {
                // With a null bitmap the group goes without a new cover and dados keeps any
                // earlier value.
                if (bitmap != null) {
                    grupo.setDados(ImagemUtil.converteImagemBase64(bitmap));
                }
            }
        };
        // The reply is parsed as a String, the new group's id.
        execute(callback, "novoGrupo", grupo, ServiceMethodEnum.POST, String.class);
    }

    /**
     * The new cover travels in grupo.dados, encoded on the background thread; a null bitmap sends
     * the group unchanged.
     */
    public void salvarImagemGrupo(final Bitmap bitmap, final Grupo grupo, RestServiceListener callback) {
        preProcess = new RestServicePreProcessListener() {
            @Override
            public void process() {
                if (bitmap != null) {
                    // Same encoding as in novoGrupo, but no progress flag is set for this request.
                    grupo.setDados(ImagemUtil.converteImagemBase64(bitmap));
                }
            }
        };
        execute(callback, "salvarImagemGrupo", grupo, ServiceMethodEnum.POST);
    }
}
