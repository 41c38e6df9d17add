/*
 * Backs a list of users who reacted to a post; each row reuses the card_interesse layout, sets the
 * user's name, and asks UsuarioService for the avatar by user id.
 */
package com.cylatix.comentario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylatix.R;
import com.cylatix.usuario.Usuario;
import com.cylatix.usuario.UsuarioService;

import java.util.List;

/**
 * Rows of the people who liked or disliked a post: avatar and name; row p is list item p.
 */
public class PostPesoAdapter extends BaseAdapter {

    private final Context context;
    private final List<Usuario> listaUsuarios;

    public PostPesoAdapter(Context context, List<Usuario> listaUsuarios) {
        this.context = context;
        this.listaUsuarios = listaUsuarios;
    }

    @Override
    public int getCount() {
        return listaUsuarios.size();
    }

    @Override
    public Usuario getItem(int position) {
        return listaUsuarios.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when the list does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; one is inflated only when there is none.
        View linha = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.card_interesse, parent, false);
        Usuario usuario = getItem(position);
        ((TextView) linha.findViewById(R.id.lblNome)).setText(usuario.getNome());
        // Asked again on every bind, since a recycled row still shows its previous user's avatar.
        new UsuarioService(context).mostrarAvatar((SimpleDraweeView) linha.findViewById(R.id.imgIcone), usuario.getId());
        return linha;
    }
}
