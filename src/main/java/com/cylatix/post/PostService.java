/*
 * Client for the server's post endpoints, built on RestService with the service path "post". Each
 * request method sets whether the delayed progress dialog may appear. It then calls the inherited
 * AsyncTask execute with the callback, a relative path, an optional body, the HTTP method and
 * sometimes the class that the reply's dados is parsed into. An AsyncTask runs only once, so each
 * request needs its own PostService instance. The image methods send no request and instead hand a
 * URL straight to a Fresco view.
 */
package com.cylatix.post;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylatix.R;
import com.cylatix.service.RestService;
import com.cylatix.service.RestServiceListener;
import com.cylatix.service.RestServicePreProcessListener;
import com.cylatix.service.ServiceMethodEnum;
import com.cylatix.usuario.Usuario;
import com.cylatix.util.ImagemInfo;
import com.cylatix.util.ImagemUtil;

import java.net.URLEncoder;

public class PostService extends RestService {
    public PostService(Context context) {
        super(context, "post");
    }

    public void imagemPost(SimpleDraweeView networkImageView, String idPost) {
        // Builds the address from the base, e.g. base + "imagemPost/42", and lets Fresco fetch and
        // cache it.
        Uri uri = Uri.parse(super.getUrlBase() + "imagemPost/" + idPost);
        networkImageView.setImageURI(uri);
    }

    public void imagemPostGrande(SimpleDraweeView networkImageView, String idPost, int imagemDefault, int imagemErro) {
        Uri uri = Uri.parse(super.getUrlBase() + "imagemPostGrande/" + idPost);
        networkImageView.setImageURI(uri);
    }

    public void imagemInfo(String idPost, RestServiceListener callback) {
        try {
            // With mostrarProgress false, the dialog scheduled in onPreExecute does nothing when
            // it fires.
            this.mostrarProgress = false;
            super.execute(callback, "imagemInfo/" + idPost, null, ServiceMethodEnum.GET, ImagemInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String urlImagemPost(String idPost) {
        String url = null;
        try {
            this.mostrarProgress = false;
            url = super.getUrlBase() + "imagemPostGrande/" + idPost;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public void mudarPesoPost(String idUsuario, String idPost, Integer peso, RestServiceListener callback) {
        try {
            this.mostrarProgress = false;
            // No result class is passed, so the callback's dados argument is null. peso travels as
            // a path segment, e.g. "mudarPesoPost/3/9/1".
            super.execute(callback, "mudarPesoPost/" + idUsuario + "/" + idPost + "/" +  peso, null, ServiceMethodEnum.GET);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void voltarPesoPost(String idUsuario, String idPost, Integer peso, RestServiceListener callback) {
        try {
            this.mostrarProgress = false;
            // Same shape as mudarPesoPost, on the endpoint that undoes a weight.
            // VoltarPesoPostListener calls this with a null callback.
            super.execute(callback, "voltarPesoPost/" + idUsuario + "/" + idPost + "/" +  peso, null, ServiceMethodEnum.GET);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void carregarPost(String idUsuario, String idPost, RestServiceListener callback) {
        try {
            this.mostrarProgress = false;
            super.execute(callback, "carregarPost/" + idUsuario + "/" + idPost, null, ServiceMethodEnum.GET, Post.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removerPost(Post post, RestServiceListener callback) {
        // mostrarProgress is not set here, so on a fresh instance it keeps its default false. The
        // Post is serialized to JSON as the POST body.
        super.execute(callback, "removerPost", post, ServiceMethodEnum.POST);
    }

    public void salvarPost(final Bitmap bitmapFoto, final Post post, RestServiceListener callback) {
        this.mostrarProgress = true;
        super.mensagemProgress = super.context.getText(R.string.enviando_post).toString();
        // preProcess runs inside doInBackground, off the UI thread and before the body is
        // serialized, so the Base64 image lands in the dados field of the JSON sent. With a null
        // bitmap the post goes as it is.
        this.preProcess = new RestServicePreProcessListener() {
            @Override
            public void process() {
                if (bitmapFoto != null) {
                    String base64 = ImagemUtil.converteImagemBase64(bitmapFoto);
                    post.setDados(base64);
                }
            }
        };
        // String.class makes the callback receive the reply's dados as text.
        super.execute(callback, "salvarPost", post, ServiceMethodEnum.POST, String.class);
    }

    public void infoUrl(String url, RestServiceListener callback) {
        try {
            this.mostrarProgress = false;
            // The address is URL-encoded with UTF-8 so it fits in one path segment. encode
            // declares a checked exception, which the catch handles.
            super.execute(callback, "infoUrl/" + URLEncoder.encode(url,"utf-8"), null, ServiceMethodEnum.GET, InfoUrl.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void imagemUrlSite(SimpleDraweeView networkImageView, String url) {
        // A null url leaves the view as it was.
        if (url != null) {
            Uri uri = Uri.parse(url);
            networkImageView.setImageURI(uri);
        }
    }

    public void listarPessoasPesoPositivo(String idUsuario, String idPost, RestServiceListener callback) {
        try {
            this.mostrarProgress = false;
            // Usuario[].class makes Jackson read dados as an array of users.
            super.execute(callback, "listarPessoasPesoPositivo/" + idUsuario + "/" + idPost, null, ServiceMethodEnum.GET, Usuario[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void listarPessoasPesoNegativo(String idUsuario, String idPost, RestServiceListener callback) {
        try {
            this.mostrarProgress = false;
            super.execute(callback, "listarPessoasPesoNegativo/" + idUsuario + "/" + idPost, null, ServiceMethodEnum.GET, Usuario[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
