/*
 * Shows search results as cards in a RecyclerView. Each card gets the result's title, a type label
 * read from string resources by the type's key, an avatar loaded by user id, and a background
 * colour that marks selection. The adapter keeps the list it was given, so add, remove and move
 * change the caller's list and send one notify call per change. animateTo brings the shown list
 * into line with a new one in three passes: removals, then additions, then moves.
 */
package com.cylatix.busca;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylatix.R;
import com.cylatix.usuario.UsuarioService;

import java.util.List;

public class BuscaPessoasAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder >{

    private List<ResultadoBusca> listaResultados;
    private Context context;

    public BuscaPessoasAdapter(Context context, List<ResultadoBusca> listaResultados) {
        this.listaResultados = listaResultados;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_busca_pessoa, parent,false);
        RecyclerView.ViewHolder ph = new PessoaHolder(v);
        return ph;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ResultadoBusca resultado = listaResultados.get(position);
        // getIdentifier returns 0 when no string resource has that name, so value stays empty and
        // the type label is cleared.
        int id = context.getResources().getIdentifier(resultado.getTipoResultado().getChaveStr(), "string", context.getPackageName());
        String value = "";

        if(id != 0) {
            value = (String) context.getResources().getText(id);
        }

        PessoaHolder pessoaHolder = (PessoaHolder)holder;
        // Cards are recycled, so a null title still sets empty text to clear the previous card's
        // name.
        if (resultado.getTitulo() != null) {
            pessoaHolder.lblNome.setText(resultado.getTitulo());
        } else {
            pessoaHolder.lblNome.setText("");
        }

        pessoaHolder.lblTipo.setText(value);
        UsuarioService s = new UsuarioService(this.context);
        s.mostrarAvatar(pessoaHolder.imgIcone, resultado.getId());

        // getSelecionado is a Boolean, so null counts as not selected; both branches set a colour
        // so a recycled card never keeps an old highlight.
        if(resultado.getSelecionado() != null && resultado.getSelecionado()) {
            pessoaHolder.itemView.setBackgroundColor(this.context.getResources().getColor(R.color.cinza));
        } else {
            pessoaHolder.itemView.setBackgroundColor(this.context.getResources().getColor(R.color.cinza_barra));
        }
    }

    @Override
    public int getItemCount() {
        return listaResultados.size();
    }

    /**
     * Returns the removed result; the position must be a valid index or List.remove throws.
     */
    public ResultadoBusca removeItem(int position) {
        final ResultadoBusca model = listaResultados.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, ResultadoBusca model) {
        listaResultados.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * toPosition is an index in the list after the removal: moving 0 to 2 in [A,B,C] gives [B,C]
     * and then [B,C,A].
     */
    public void moveItem(int fromPosition, int toPosition) {
        final ResultadoBusca model = listaResultados.remove(fromPosition);
        listaResultados.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Matching uses contains and indexOf, so equals on ResultadoBusca decides which items are the
     * same. Removals run first so that the later passes only see items kept in the new list.
     */
    public void animateTo(List<ResultadoBusca> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<ResultadoBusca> newModels) {
        // Walks backwards so removing index i does not shift indexes not yet visited.
        for (int i = listaResultados.size() - 1; i >= 0; i--) {
            final ResultadoBusca model = listaResultados.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<ResultadoBusca> newModels) {
        // Inserts each missing result at its index in the new list: old [A,C] and new [A,B,C] add
        // B at 1, giving [A,B,C].
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final ResultadoBusca model = newModels.get(i);
            if (!listaResultados.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<ResultadoBusca> newModels) {
        // Fixes positions from the end: current [B,A] and new [A,B] move B from 0 to 1, after
        // which A is already at 0.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final ResultadoBusca model = newModels.get(toPosition);
            final int fromPosition = listaResultados.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public class PessoaHolder extends RecyclerView.ViewHolder {
        private CardView cv;
        private TextView lblNome;
        private TextView lblTipo;
        private SimpleDraweeView imgIcone;

        public PessoaHolder(View itemView){
            super(itemView);

            cv = (CardView) itemView.findViewById(R.id.cv);
            lblNome = (TextView) itemView.findViewById(R.id.lblNomePessoa);
            lblTipo = (TextView) itemView.findViewById(R.id.lblTipo);
            imgIcone = (SimpleDraweeView) itemView.findViewById(R.id.imgIcone);
        }
    }

    public List<ResultadoBusca> getListaResultados() {
        return listaResultados;
    }

    /**
     * Only swaps the list; no notify call is made here.
     */
    public void setListaResultados(List<ResultadoBusca> listaResultados) {
        this.listaResultados = listaResultados;
    }
}
