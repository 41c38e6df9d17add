/*
 * Adapter that shows groups as cards and animates the change to a filtered list. animateTo turns
 * the current list into the target in three passes (removals, then additions, then moves), each
 * through removeItem, addItem or moveItem, so RecyclerView gets per-item notifications instead of
 * a full refresh.
 */
package com.cylatix.grupo;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylatix.R;

import java.util.List;

public class SelecioneGrupoAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Live list handed out by getListaGrupos; the filtering passes change it in place.
	 */
	private List<Grupo> listaGrupos;
	private Context context;

	public SelecioneGrupoAdapter(Context context, List<Grupo> listaGrupos) {

		this.listaGrupos = listaGrupos;
		this.context = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
													  int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.card_selecione_grupo, parent, false);
		RecyclerView.ViewHolder ph = new GrupoHolder(v);
		return ph;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
								 int position) {

		Grupo grupo = listaGrupos.get(position);
		if(grupo != null) {
			GrupoHolder grupoHolder = (GrupoHolder) holder;
			if(grupo.getNome() != null) {
				grupoHolder.lblGrupo.setText(grupo.getNome());
			}
			if(grupo.getCorImagem() != null) {
				// Color.parseColor throws IllegalArgumentException for strings it cannot parse,
				// such as a colour without its leading '#'.
				grupoHolder.imgIcone.setBackgroundColor(Color.parseColor(grupo.getCorImagem()));
			}
			// Loads the group's picture into the drawee by id on every bind, through a new
			// GrupoService.
			new GrupoService(context).imagemGrupo(grupoHolder.imgIcone, grupo.getId());
		}
	}

	@Override
	public int getItemCount() {
		return listaGrupos.size();
	}

	public List<Grupo> getListaGrupos() {
		return listaGrupos;
	}

	public void setListaGrupos(List<Grupo> listaGrupos) {
		// Does not notify; the caller must call notifyDataSetChanged afterwards.
		this.listaGrupos = listaGrupos;
	}

	public Grupo removeItem(int position) {
		final Grupo model = listaGrupos.remove(position);
		notifyItemRemoved(position);
		return model;
	}

	public void addItem(int position, Grupo model) {
		listaGrupos.add(position, model);
		notifyItemInserted(position);
	}

	public void moveItem(int fromPosition, int toPosition) {
		final Grupo model = listaGrupos.remove(fromPosition);
		listaGrupos.add(toPosition, model);
		notifyItemMoved(fromPosition, toPosition);
	}

	public void animateTo(List<Grupo> models) {
		applyAndAnimateRemovals(models);
		applyAndAnimateAdditions(models);
		applyAndAnimateMovedItems(models);
	}

	private void applyAndAnimateRemovals(List<Grupo> newModels) {
		// Walks backwards so removing index i never shifts indexes still to visit; membership uses
		// Grupo's equals.
		for (int i = listaGrupos.size() - 1; i >= 0; i--) {
			final Grupo model = listaGrupos.get(i);
			if (!newModels.contains(model)) {
				removeItem(i);
			}
		}
	}

	private void applyAndAnimateAdditions(List<Grupo> newModels) {
		// Inserts each missing model at its target index; after removals the kept items are still
		// in their old relative order.
		for (int i = 0, count = newModels.size(); i < count; i++) {
			final Grupo model = newModels.get(i);
			if (!listaGrupos.contains(model)) {
				addItem(i, model);
			}
		}
	}

	private void applyAndAnimateMovedItems(List<Grupo> newModels) {
		// Worked case: current [A,B,C] and target [C,A]. Removals leave [A,C] and there are no
		// additions; toPosition 1 finds A at 0 and moves it, giving [C,A].
		for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
			final Grupo model = newModels.get(toPosition);
			final int fromPosition = listaGrupos.indexOf(model);
			if (fromPosition >= 0 && fromPosition != toPosition) {
				moveItem(fromPosition, toPosition);
			}
		}
	}

	// Classe responsável por referenciar os componentes do layout
	public static class GrupoHolder extends RecyclerView.ViewHolder {

		private CardView cv;
		private TextView lblGrupo;
		private SimpleDraweeView imgIcone;

		public GrupoHolder(View itemView) {
			super(itemView);

			cv = (CardView) itemView.findViewById(R.id.cv);
			lblGrupo = (TextView) itemView.findViewById(R.id.lblNomePessoa);
			imgIcone = (SimpleDraweeView) itemView.findViewById(R.id.imgIcone);
		}
	}
}
