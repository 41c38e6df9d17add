/*
 * Binds a list of Usuario to cards showing a name and an avatar, and can change that list into
 * another one item by item so RecyclerView animates it. animateTo runs three passes in a fixed
 * order: removals, then additions, then moves. Each pass edits listaPessoas in place and sends the
 * matching notify call. The adapter changes the list it is given, and getListaPessoas returns that
 * same live list.
 */
package com.cylatix.pessoa;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylatix.R;
import com.cylatix.usuario.Usuario;
import com.cylatix.usuario.UsuarioService;

import java.util.List;

public class PessoaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Usuario> listaPessoas;
    private Context context;

    public PessoaAdapter(Context context, List<Usuario> listaPessoas) {

        this.listaPessoas = listaPessoas;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_interesse, parent, false);
        Holder ph = new Holder(v);
        return ph;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // A row with no name shows an empty label, so a recycled card never keeps the previous
        // user's name.
        final Usuario pessoa = listaPessoas.get(position);
        Holder pessoaHolder = (Holder) holder;

        if (pessoa.getNome() != null) {

            pessoaHolder.lblNome.setText(pessoa.getNome());
        } else {
            pessoaHolder.lblNome.setText("");
        }

        // The avatar is loaded by id through UsuarioService on every bind.
        UsuarioService usService = new UsuarioService(context);
        usService.mostrarAvatar(pessoaHolder.imgIcone, pessoa.getId());
    }

    @Override
    public int getItemCount() {

        return listaPessoas.size();
    }

    public List<Usuario> getListaPessoas() {

        return listaPessoas;
    }

    public void setListaPessoas(List<Usuario> listaPessoas) {

        this.listaPessoas = listaPessoas;
    }

    public static class Holder extends RecyclerView.ViewHolder {

        private CardView cv;
        private TextView lblNome;
        private SimpleDraweeView imgIcone;

        public Holder(View itemView) {

            super(itemView);

            cv = (CardView) itemView.findViewById(R.id.cv);
            lblNome = (TextView) itemView.findViewById(R.id.lblNome);
            imgIcone = (SimpleDraweeView) itemView.findViewById(R.id.imgIcone);
        }
    }

    public Usuario removeItem(int position) {

        final Usuario model = listaPessoas.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, Usuario model) {

        listaPessoas.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {

        final Usuario model = listaPessoas.remove(fromPosition);
        listaPessoas.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    public void animateTo(List<Usuario> models) {

        // Example: shown [A, B, C], target [C, A]. Removals drop B, giving [A, C]. Additions find
        // nothing new. Moves, from the end, shift A from 0 to 1, giving [C, A]. Matching uses
        // Usuario's equals through contains and indexOf.
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<Usuario> newModels) {

        // Walks backwards so that removing index i does not shift the items still to be checked.
        for (int i = listaPessoas.size() - 1; i >= 0; i--) {
            final Usuario model = listaPessoas.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Usuario> newModels) {

        // After removals every shown item is in the target. So when index i is reached, the list
        // already holds the target's first i models, and inserting at i is always in range.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Usuario model = newModels.get(i);
            if (!listaPessoas.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Usuario> newModels) {

        // By now both lists hold the same models. Working down from the last target index puts
        // each model at its final place.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Usuario model = newModels.get(toPosition);
            final int fromPosition = listaPessoas.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }
}
