package com.cylatix.post;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.cylatix.pessoa.PessoaActivity;
import com.cylatix.usuario.Usuario;

/**
 * Listener para abrir a pessoa do post.
 */
public class ClickPostUsuario implements View.OnClickListener {

    /**
     * Guarda o post.
     */
    private Post post;

    /**
     * Construtor com injeção do post.
     *
     * @param post Post.
     */
    public ClickPostUsuario(Post post) {
        // The post is kept by reference and read only when the click happens.
        this.post = post;
    }

    /**
     * Evento de clique no usuário criador do post.
     *
     * @param v View.
     */
    @Override
    public void onClick(View v) {
        // Only id and name are filled; the person screen receives a partial Usuario built from the
        // post creator's fields.
        Usuario pessoa = new Usuario();
        pessoa.setId(post.getIdUsuarioCriador());
        pessoa.setNome(post.getNomeUsuarioCriador());

        // Invoca a tela de detalhe da pessoa
        PurpleBag.getApplicationBag().setAttribute("pessoa", pessoa);
        // The cast assumes the view's context is an Activity. The person travels through the bag,
        // not through the Intent.
        Activity mainActivity = (Activity) v.getContext();
        mainActivity.startActivity(new Intent(mainActivity, PessoaActivity.class));
    }
}
