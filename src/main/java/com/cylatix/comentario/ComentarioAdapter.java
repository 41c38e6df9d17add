/*
 * Feeds a RecyclerView from a list of Comentario, binding each to a card_comentario card that
 * shows the message with http links made clickable, the author name and the author's avatar. The
 * list passed in is held by reference and edited in place by removeItem, addItem and moveItem,
 * each of which sends the matching notify call. animateTo reshapes the current list into a new one
 * with removals, then additions, then moves, in that order.
 */
package com.cylatix.comentario;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylatix.R;
import com.cylatix.usuario.UsuarioService;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ComentarioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Comentario> lista;

    private Context context;

    public  ComentarioAdapter(Context context, List<Comentario> lista) {
        this.lista = lista;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_comentario, parent, false);
        RecyclerView.ViewHolder ph = new Holder(v);
        return ph;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Comentario comentario = lista.get(position);
        final Holder comentarioHolder = ((Holder) holder);

        if (comentario.getMensagem() != null) {
            comentarioHolder.lblNome.setText(comentario.getMensagem());

            // Matches "http" plus every following non-space character, so a link ends at the first
            // space; with an empty scheme and a filter returning the whole match, the link target
            // is exactly the matched text.
            Pattern hashtagPatternWeb = Pattern.compile("http([^ ])+");
            Linkify.TransformFilter filterWeb = new Linkify.TransformFilter() {
                @Override
                public String transformUrl(Matcher match, String url) {
                    return match.group();
                }
            };
            Linkify.addLinks(comentarioHolder.lblNome, hashtagPatternWeb, "", null, filterWeb);
        }
        if (comentario.getNomeUsuarioCriador() != null) {
            comentarioHolder.lblPessoa.setText(comentario.getNomeUsuarioCriador());

        }

        // A new UsuarioService is built on each bind, using the Context given to the constructor,
        // to load the creator's avatar into the image view.
        new UsuarioService(context).mostrarAvatar(comentarioHolder.imgIcone, comentario.getIdUsuarioCriador());

    }

    public static class Holder extends RecyclerView.ViewHolder {

        private CardView cv;
        private TextView lblNome;
        private TextView lblPessoa;
        private SimpleDraweeView imgIcone;

        public Holder(View itemView) {
            super(itemView);
            this.cv = (CardView) itemView.findViewById(R.id.cv);
            this.lblNome = (TextView) itemView.findViewById(R.id.lblNome);
            this.lblPessoa = (TextView) itemView.findViewById(R.id.lblPessoa);
            this.imgIcone = (SimpleDraweeView) itemView.findViewById(R.id.imgIcone);
        }
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    public List<Comentario> getLista() {
        return lista;
    }

    public void setLista(List<Comentario> lista) {
        this.lista = lista;
    }

    public Comentario removeItem(int position) {
        final Comentario model = lista.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, Comentario model) {
        lista.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final Comentario model = lista.remove(fromPosition);
        lista.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Order matters: removals run first so additions insert at their final index, and moves then
     * fix the rest. contains and indexOf use equals, which Comentario does not override, so only
     * the same instances count as kept. Example: going from [A,B,C] to [C,A] removes B, giving
     * [A,C], adds nothing, then moving A from 0 to 1 yields [C,A].
     */
    public void animateTo(List<Comentario> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<Comentario> newModels) {
        // Walks backwards so removing index i does not shift the items still to be checked.
        for (int i = lista.size() - 1; i >= 0; i--) {
            final Comentario model = lista.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Comentario> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Comentario model = newModels.get(i);
            if (!lista.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Comentario> newModels) {
        // Runs from the last target position down; an item absent from lista (index -1) is
        // skipped.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Comentario model = newModels.get(toPosition);
            final int fromPosition = lista.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }
}
