/*
 * Shows search results as cards whose layout depends on each result's type. The type's code is the
 * view type: it picks the holder class, and the holder class in turn picks which service loads the
 * card image. animateTo turns the current list into a new one in place through removals,
 * insertions and moves. Each change is followed by the matching notify call so RecyclerView
 * animates it. The list passed to the constructor is mutated directly, not copied.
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
import com.cylatix.grupo.GrupoService;
import com.cylatix.interesse.InteresseService;
import com.cylatix.usuario.UsuarioService;

import java.util.List;

public class BuscaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private List<ResultadoBusca> listaResultados;
	private Context context;

	public static class GrupoHolder extends RecyclerView.ViewHolder {
		private CardView cv;
		private TextView lblNome;
		private TextView lblTipo;
		private SimpleDraweeView imgIcone;

		public GrupoHolder(View itemView) {
			super(itemView);
			cv = (CardView) itemView.findViewById(R.id.cv);
			lblNome = (TextView) itemView.findViewById(R.id.lblNome);
			lblTipo = (TextView) itemView.findViewById(R.id.lblTipo);
			imgIcone = (SimpleDraweeView) itemView.findViewById(R.id.imgIcone);
		}
	}

	public static class InteresseHolder extends RecyclerView.ViewHolder {
		private CardView cv;
		private TextView lblNome;
		private TextView lblTipo;
		private SimpleDraweeView imgIcone;

		public InteresseHolder(View itemView) {
			super(itemView);
			cv = (CardView) itemView.findViewById(R.id.cv);
			lblNome = (TextView) itemView.findViewById(R.id.lblNome);
			lblTipo = (TextView) itemView.findViewById(R.id.lblTipo);
			imgIcone = (SimpleDraweeView) itemView.findViewById(R.id.imgIcone);
		}
	}

	public static class PessoaHolder extends RecyclerView.ViewHolder {
		private CardView cv;
		private TextView lblNome;
		private TextView lblTipo;
		private SimpleDraweeView imgIcone;

		public PessoaHolder(View itemView) {
			super(itemView);
			cv = (CardView) itemView.findViewById(R.id.cv);
			// Person cards use their own name view id, unlike group and interest cards.
			lblNome = (TextView) itemView.findViewById(R.id.lblNomePessoa);
			lblTipo = (TextView) itemView.findViewById(R.id.lblTipo);
			imgIcone = (SimpleDraweeView) itemView.findViewById(R.id.imgIcone);
		}
	}

	public BuscaAdapter(Context context, List<ResultadoBusca> listaResultados) {
		this.listaResultados = listaResultados;
		this.context = context;
	}

	@Override
	public int getItemViewType(int position) {
		ResultadoBusca resultado = listaResultados.get(position);
		// onCreateViewHolder compares this code against the three known codes; a code outside them
		// leaves the holder null.
		return resultado.getTipoResultado().getCod();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder ph = null;
		if (viewType == TipoResultadoBuscaEnum.GRUPO.getCod()) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_busca_grupo, parent, false);
			ph = new GrupoHolder(v);
		} else if (viewType == TipoResultadoBuscaEnum.INTERESSE.getCod()) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_busca_interesse, parent, false);
			ph = new InteresseHolder(v);
		} else if (viewType == TipoResultadoBuscaEnum.PESSOA.getCod()) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_busca_pessoa, parent, false);
			ph = new PessoaHolder(v);
		}
		return ph;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final ResultadoBusca resultado = listaResultados.get(position);
		String value = null;
		// The type's key is looked up as a string resource name. getIdentifier returns 0 when no
		// such resource exists, and the type label is then left empty.
		int id = context.getResources().getIdentifier(resultado.getTipoResultado().getChaveStr(), "string", context.getPackageName());
		if (id == 0) {
			value = "";
		} else {
			value = (String) context.getResources().getText(id);
		}
		if (holder instanceof GrupoHolder) {
			GrupoHolder grupoHolder = (GrupoHolder) holder;
			// A null title clears the name the recycled view last showed.
			if (resultado.getTitulo() != null) {
				grupoHolder.lblNome.setText(resultado.getTitulo());
			} else {
				grupoHolder.lblNome.setText("");
			}
			grupoHolder.lblTipo.setText(value);
			// Each card type loads its image through its own service, keyed by the result id.
			new GrupoService(context).imagemGrupo(grupoHolder.imgIcone, resultado.getId());
		} else if (holder instanceof InteresseHolder) {
			InteresseHolder inteHolder = (InteresseHolder) holder;
			if (resultado.getTitulo() != null) {
				inteHolder.lblNome.setText(resultado.getTitulo());
			} else {
				inteHolder.lblNome.setText("");
			}
			inteHolder.lblTipo.setText(value);
			new InteresseService(context).iconeInteresse(inteHolder.imgIcone, resultado.getId());
		} else if (holder instanceof PessoaHolder) {
			PessoaHolder pessoaHolder = (PessoaHolder) holder;
			if (resultado.getTitulo() != null) {
				pessoaHolder.lblNome.setText(resultado.getTitulo());
			} else {
				pessoaHolder.lblNome.setText("");
			}
			pessoaHolder.lblTipo.setText(value);
			new UsuarioService(context).mostrarAvatar(pessoaHolder.imgIcone, resultado.getId());
		}
	}

	@Override
	public int getItemCount() {
		return listaResultados.size();
	}

	/**
	 * removeItem, addItem and moveItem change the list first and then notify at the same
	 * positions, keeping the list and what RecyclerView shows in step.
	 */
	public ResultadoBusca removeItem(int position) {
		ResultadoBusca model = listaResultados.remove(position);
		notifyItemRemoved(position);
		return model;
	}

	public void addItem(int position, ResultadoBusca model) {
		listaResultados.add(position, model);
		notifyItemInserted(position);
	}

	public void moveItem(int fromPosition, int toPosition) {
		final ResultadoBusca model = listaResultados.remove(fromPosition);
		listaResultados.add(toPosition, model);
		notifyItemMoved(fromPosition, toPosition);
	}

	/**
	 * The order matters. Removals leave only items present in the new list, in their old order;
	 * additions then insert missing items at their target index; moves fix the rest. Example:
	 * [A,B,C] to [C,D,A] removes B giving [A,C], then inserts D at 1 giving [A,D,C]. It then moves
	 * A from 0 to 2 giving [D,C,A], and D from 0 to 1, ending as [C,D,A].
	 */
	public void animateTo(List<ResultadoBusca> models) {
		applyAndAnimateRemovals(models);
		applyAndAnimateAdditions(models);
		applyAndAnimateMovedItems(models);
	}

	private void applyAndAnimateRemovals(List<ResultadoBusca> newModels) {
		// Walking backwards keeps the indices still to visit valid after each removal. Items are
		// matched by ResultadoBusca.equals through contains and indexOf.
		for (int i = listaResultados.size() - 1; i >= 0; i--) {
			final ResultadoBusca model = listaResultados.get(i);
			if (!newModels.contains(model)) {
				removeItem(i);
			}
		}
	}

	private void applyAndAnimateAdditions(List<ResultadoBusca> newModels) {
		for (int i = 0, count = newModels.size(); i < count; i++) {
			final ResultadoBusca model = newModels.get(i);
			// Every earlier new item is already in the list by step i, so the insertion index
			// never exceeds the list size.
			if (!listaResultados.contains(model)) {
				addItem(i, model);
			}
		}
	}

	private void applyAndAnimateMovedItems(List<ResultadoBusca> newModels) {
		// Positions are fixed from the last one backwards; an item already in place, or absent
		// from the list, is skipped.
		for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
			final ResultadoBusca model = newModels.get(toPosition);
			final int fromPosition = listaResultados.indexOf(model);
			if (fromPosition >= 0 && fromPosition != toPosition) {
				moveItem(fromPosition, toPosition);
			}
		}
	}

	/**
	 * Returns the live list, so positions reported by RecyclerView index the same data that is
	 * shown.
	 */
	public List<ResultadoBusca> getListaResultados() {
		return listaResultados;
	}

	/**
	 * Only swaps the reference; no notify call is made here.
	 */
	public void setListaResultados(List<ResultadoBusca> listaResultados) {
		this.listaResultados = listaResultados;
	}
}
