/*
 * Binds a list of InteressePeso to card_interesse cards, showing each name and loading its icon
 * through InteresseService. The adapter keeps the list it was given rather than a copy, so
 * removeItem, addItem and moveItem change that list and send the matching item notifications.
 * animateTo turns the current list into a target list in three passes (removals, then additions,
 * then moves), each through those item methods so RecyclerView can animate every change.
 */
package com.cylatix.interesse;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylatix.R;

import java.util.List;

@SuppressWarnings({"unused"})
public class InteresseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<InteressePeso> listaInteresses;
    private Context context;

    public InteresseAdapter(Context context, List<InteressePeso> listaInteresses) {
        this.listaInteresses = listaInteresses;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_interesse, parent, false);
        RecyclerView.ViewHolder ph = new InteresseHolder(v);
        return ph;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InteressePeso interesse = listaInteresses.get(position);

        InteresseHolder interesseHolder = (InteresseHolder) holder;
        // A null name clears the label.
        if (interesse.getNome() != null) {
            interesseHolder.lblNome.setText(interesse.getNome());
        } else {
            interesseHolder.lblNome.setText("");
        }
        // Each bind creates its own InteresseService and points the card's image view at the icon
        // URI for this interest's key.
        new InteresseService(context).iconeInteresse(interesseHolder.imgIcone, interesse.getChave());
    }

    @Override
    public int getItemCount() {
        return listaInteresses.size();
    }

    public List<InteressePeso> getListaInteresses() {
        return listaInteresses;
    }

    public void setListaInteresses(List<InteressePeso> listaInteresses) {
        this.listaInteresses = listaInteresses;
    }

    public static class InteresseHolder extends RecyclerView.ViewHolder {
        private CardView cv;
        private TextView lblNome;
        private SimpleDraweeView imgIcone;

        public InteresseHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cv);
            lblNome = (TextView) itemView.findViewById(R.id.lblNome);
            imgIcone = (SimpleDraweeView) itemView.findViewById(R.id.imgIcone);
        }
    }

    // Throws IndexOutOfBoundsException for a position outside the list, as List.remove does.
    public InteressePeso removeItem(int position) {
        final InteressePeso model = listaInteresses.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    // Mutates the adapter's list in place and notifies only the inserted position.
    public void addItem(int position, InteressePeso model) {
        // Inserts at any index up to the current end; a position past the end is ignored.
        if (position <= listaInteresses.size()) {
            listaInteresses.add(position, model);
            notifyItemInserted(position);
        }
    }

    // Removes first and then inserts, so toPosition counts in the shortened list; for example,
    // moving 0 to 2 in [A, B, C] gives [B, C, A].
    public void moveItem(int fromPosition, int toPosition) {
        final InteressePeso model = listaInteresses.remove(fromPosition);
        listaInteresses.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    public void animateTo(List<InteressePeso> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    // Walks from the end so removing index i does not shift items still to be checked; membership
    // is decided by equals through contains.
    private void applyAndAnimateRemovals(List<InteressePeso> newModels) {
        for (int i = listaInteresses.size() - 1; i >= 0; i--) {
            final InteressePeso model = listaInteresses.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    // Inserts each model that is missing at its index in the target; for example, current [A, C]
    // with target [A, B, C] adds B at 1.
    private void applyAndAnimateAdditions(List<InteressePeso> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final InteressePeso model = newModels.get(i);
            if (!listaInteresses.contains(model)) {
                addItem(i, model);
            }
        }
    }

    // Walks the target from the end and moves each model found at another index to its target
    // index; for example, current [B, A] with target [A, B]: toPosition 1 finds B at 0 and moves
    // it, giving [A, B].
    private void applyAndAnimateMovedItems(List<InteressePeso> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final InteressePeso model = newModels.get(toPosition);
            final int fromPosition = listaInteresses.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }
}
