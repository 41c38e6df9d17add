/*
 * Click handler that undoes the current user's positive or negative weight on a post. It lowers
 * the matching counter on the shared Post, strips the user's id from the comma-separated id list
 * and plays the reverse animation. It then rebinds both buttons to MudarPesoPostListener, so the
 * next tap adds a weight again. The local Post and labels change first, and the server is told
 * afterwards through voltarPesoPost with no callback, so the server's reply never reaches the UI.
 */
package com.cylatix.post;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.cylatix.R;
import com.cylatix.usuario.Usuario;

public class VoltarPesoPostListener implements View.OnClickListener {

    /**
     * The sign selects the branch: above zero undoes the positive weight, zero or below undoes the
     * negative one. It must be non-null, since it is unboxed for the comparison.
     */
    private Integer peso;
    private Post post;
    private ImageView imgGostei;
    private ImageView imgNaoGostei;
    private TextView lblGostei;
    private TextView lblNaoGostei;

    public VoltarPesoPostListener(Integer peso, Post post, ImageView imgGostei, ImageView imgNaoGostei, TextView lblGostei, TextView lblNaoGostei) {
        this.peso = peso;
        this.post = post;
        this.imgGostei = imgGostei;
        this.imgNaoGostei = imgNaoGostei;
        this.lblGostei = lblGostei;
        this.lblNaoGostei = lblNaoGostei;
    }

    @Override
    public void onClick(View v) {
        // This user's id is both removed from the post's lists and sent to the server.
        Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
        if (peso > 0) {
            // E.g. a count of 5 becomes 4 and the label shows "4".
            this.post.setPesoPositivo(post.getPesoPositivo() - 1L);
            this.lblGostei.setText(this.post.getPesoPositivo().toString());
            // Removes the whole id together with one comma, e.g. "3,7" without 7 gives "3" and
            // "7,17" gives "17". The id is used as a regex pattern.
            this.post.setUsuariosPesoPositivoIds(this.post.getUsuariosPesoPositivoIds().replaceAll("^" + usuario.getId() + "(,|$)|," + usuario.getId() + "(?=,|$)", ""));
            // A list emptied by the removal, e.g. "7" minus 7, is stored as null instead of an
            // empty string.
            if (this.post.getUsuariosPesoPositivoIds().length() == 0)
                this.post.setUsuariosPesoPositivoIds(null);
            this.imgGostei.setBackgroundResource(R.drawable.animacao_curtir_inv);
            AnimationDrawable anim = (AnimationDrawable) this.imgGostei.getBackground();
            anim.start();
        } else {
            this.post.setPesoNegativo(post.getPesoNegativo() - 1L);
            this.lblNaoGostei.setText(this.post.getPesoNegativo().toString());
            try {
                // Same removal as for the positive list, applied to the negative ids.
                this.post.setUsuariosPesoNegativoIds(this.post.getUsuariosPesoNegativoIds().replaceAll("^" + usuario.getId() + "(,|$)|," + usuario.getId() + "(?=,|$)", ""));
            } catch (Exception e) { }

            if (this.post.getUsuariosPesoNegativoIds().length() == 0)
                this.post.setUsuariosPesoNegativoIds(null);

            this.imgNaoGostei.setBackgroundResource(R.drawable.animacao_descurtir_inv);
            AnimationDrawable anim = (AnimationDrawable) this.imgNaoGostei.getBackground();
            anim.start();
        }

        imgGostei.setBackgroundResource(R.drawable.animacao_curtir);
        imgNaoGostei.setBackgroundResource(R.drawable.animacao_descurtir);

        // The new listeners get the same post, views and labels, so they keep changing this Post
        // object.
        imgGostei.setOnClickListener(new MudarPesoPostListener(1, post, imgGostei, imgNaoGostei, lblGostei, lblNaoGostei));
        imgNaoGostei.setOnClickListener(new MudarPesoPostListener(-1, post, imgGostei, imgNaoGostei, lblGostei, lblNaoGostei));

        // Efetua a alteração no servidor
        new PostService(v.getContext()).voltarPesoPost(usuario.getId(), post.getId(), this.peso, null);
    }
}
