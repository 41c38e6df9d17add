/*
 * Records a like or dislike on a post when one of its two buttons is clicked. A positive peso
 * raises the positive count and its label, otherwise the negative one. The user's id is appended
 * to the matching comma-separated id list, the clicked button gets a VoltarPesoPostListener to
 * undo, and the other button loses its listener. A blink animation starts, "atualizarPosts" is set
 * in the bag, and the change is sent to PostService.
 */
package com.cylatix.post;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.cylatix.usuario.Usuario;

/**
 * Listener para gostar ou não gostar dos Posts.
 */
public class MudarPesoPostListener implements View.OnClickListener {
    /**
     * Its sign picks the branch: any value above 0 counts as a like, and 0 or below as a dislike.
     */
    private Integer peso;
    private Post post;
    private ImageView imgGostei;
    private ImageView imgNaoGostei;
    private TextView lblGostei;
    private TextView lblNaoGostei;

    /**
     * Construtor.
     *
     * @param peso Peso.
     * @param post Post.
     * @param imgGostei Imagem de gostei.
     * @param imgNaoGostei Imagem de não gostei.
     * @param lblGostei Label de gostei;
     * @param lblNaoGostei Label de não gostei.
     */
    public MudarPesoPostListener(Integer peso, Post post, ImageView imgGostei,
                                 ImageView imgNaoGostei, TextView lblGostei,
                                 TextView lblNaoGostei) {
        this.peso = peso;
        this.post = post;
        this.imgGostei = imgGostei;
        this.imgNaoGostei = imgNaoGostei;
        this.lblGostei = lblGostei;
        this.lblNaoGostei = lblNaoGostei;
    }

    /**
     * Evento de clique do botão de curtir.
     */
    @Override
    public void onClick(View v) {
        Usuario usu = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
        // Flags in the bag that post lists need refreshing.
        PurpleBag.getApplicationBag().setAttribute("atualizarPosts", true);

        if (peso > 0) {
            post.setPesoPositivo(post.getPesoPositivo() + 1L);
            lblGostei.setText(post.getPesoPositivo().toString());

            if (post.getUsuariosPesoPositivoIds() == null) {
                post.setUsuariosPesoPositivoIds(usu.getId());
            } else {
                // The user's id is appended to the list, so "3" with user 7 becomes "3,7", and a
                // null list becomes just "7".
                post.setUsuariosPesoPositivoIds(post.getUsuariosPesoPositivoIds() + "," + usu.getId());
            }

            // The same button now undoes the like, with weight 1.
            imgGostei.setOnClickListener(new VoltarPesoPostListener(1, post, imgGostei,
                    imgNaoGostei, lblGostei, lblNaoGostei));

            // Removing the other button's listener keeps the user from voting both ways at once.
            imgNaoGostei.setOnClickListener(null);

            // Inicia o efeito de piscar
            AnimationDrawable anim = (AnimationDrawable) imgGostei.getBackground();
            // The button's background must be an AnimationDrawable, or the cast throws
            // ClassCastException.
            anim.start();
        } else {
            post.setPesoNegativo(post.getPesoNegativo() + 1L);
            lblNaoGostei.setText(post.getPesoNegativo().toString());

            if (post.getUsuariosPesoNegativoIds() == null) {
                post.setUsuariosPesoNegativoIds(usu.getId());
            } else {
                post.setUsuariosPesoNegativoIds(post.getUsuariosPesoNegativoIds() + "," + usu.getId());
            }

            imgGostei.setOnClickListener(null);

            imgNaoGostei.setOnClickListener(new VoltarPesoPostListener(-1, post, imgGostei,
                    imgNaoGostei, lblGostei, lblNaoGostei));

            // Inicia o efeito de piscar
            AnimationDrawable anim = (AnimationDrawable) imgNaoGostei.getBackground();
            anim.start();
        }

        PostService postSrv = new PostService(v.getContext());
        // Sends the original peso with a null listener, so the server's reply is not handled.
        postSrv.mudarPesoPost(usu.getId(), post.getId(), peso, null);
    }
}
