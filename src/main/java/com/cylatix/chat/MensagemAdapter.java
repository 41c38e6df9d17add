/*
 * Feeds chat messages into a RecyclerView with three row kinds: messages by the logged-in user,
 * messages by others, and a loading row. getItemViewType decides the kind and caches it on each
 * Mensagem, onCreateViewHolder inflates the matching layout, and onBindViewHolder dispatches to
 * that holder's bindView. The list can be swapped wholesale with setMensagens followed by
 * updateItems. It can also be reconciled item by item with animateTo, which goes through
 * removeItem, addItem and moveItem so that each change is notified to the view.
 */
package com.cylatix.chat;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylatix.R;
import com.cylatix.externo.chat.Emoji;
import com.cylatix.pessoa.PessoaActivity;
import com.cylatix.usuario.Usuario;
import com.cylatix.usuario.UsuarioService;
import com.cylatix.util.TextUtils;

import in.co.madhur.chatbubblesdemo.AndroidUtilities;

import java.util.List;

public class MensagemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	
	private List<Mensagem> mensagens;
	private Context context;
	/**
	 * Size of the previous list, recorded by setMensagens and used by updateItems as the start of
	 * the inserted range. It stays 0 until a non-null list is replaced.
	 */
	private int tamanhoAntigoLista = 0;

	public class CarregandoHolder extends RecyclerView.ViewHolder {

		ProgressBar progressBar;

		public CarregandoHolder(View v) {
			super(v);
			progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		}

		/**
		 * Ignores the message; this row only shows the progress bar.
		 */
		public void bindView(Mensagem mensagem) {
			progressBar.setEnabled(true);
		}

	}

	/**
	 * Non-static because bindView reads the adapter's context to fetch the tick drawables.
	 */
	public class MinhaHolder extends RecyclerView.ViewHolder {

		TextView messageTextView;
		TextView timeTextView;
		ImageView messageStatus;

		public MinhaHolder(View v) {
			super(v);
			messageTextView = (TextView) v.findViewById(R.id.message_text);
			timeTextView = (TextView) v.findViewById(R.id.time_text);
			messageStatus = (ImageView) v.findViewById(R.id.user_reply_status);
		}

		public void bindView(Mensagem mensagem) {
			messageTextView.setText(Emoji.replaceEmoji(mensagem.getMensagem(), messageTextView.getPaint().getFontMetricsInt(),
					AndroidUtilities.dp(16)));

			String texto = TextUtils.formatarHora(timeTextView.getContext(), mensagem.getData());
			timeTextView.setText(texto);

			// Sent messages show one tick and delivered ones show two. Any other status leaves the
			// image view as it was.
			if (mensagem.getStatus() == MensagemStatus.ENTREGUE) {
				messageStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_double_tick));
			} else if (mensagem.getStatus() == MensagemStatus.ENVIADA) {
				messageStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_single_tick));
			}
		}

	}

	/**
	 * Static, so it uses the view's own context rather than the adapter's.
	 */
	public static class OutrosHolder extends RecyclerView.ViewHolder {

		private View view;
		TextView messageTextView;
		TextView timeTextView;
		TextView authorTextView;
		SimpleDraweeView imgAvatar;
		private Mensagem mensagem;

		public OutrosHolder(View view) {
			super(view);
			this.view = view;
			messageTextView = (TextView) view.findViewById(R.id.message_text);
			timeTextView = (TextView) view.findViewById(R.id.time_text);
			authorTextView = (TextView) view.findViewById(R.id.chat_company_reply_author);
			imgAvatar = (SimpleDraweeView) view.findViewById(R.id.imgAvatar);
		}

		public void bindView(final Mensagem mensagem) {
			this.mensagem = mensagem;
			messageTextView.setText(Emoji.replaceEmoji(mensagem.getMensagem(), messageTextView.getPaint().getFontMetricsInt(),
					AndroidUtilities.dp(16)));

			String texto = TextUtils.formatarHora(timeTextView.getContext(), mensagem.getData());
			timeTextView.setText(texto);

			authorTextView.setText(mensagem.getNomeUsuario());
			// A new UsuarioService is created on each bind to load the sender's avatar into the
			// Fresco view.
			UsuarioService usuarioService = new UsuarioService(imgAvatar.getContext());
			usuarioService.mostrarAvatar(imgAvatar, mensagem.getIdUsuario());

			// The listener captures this bind's mensagem, so after the row is recycled a click
			// opens the sender of the message currently bound.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Usuario pessoa = new Usuario();
					pessoa.setId(mensagem.getIdUsuario());
					pessoa.setNome(mensagem.getNomeUsuario());
					// The attribute is set before startActivity, so it is already in the
					// application bag when PessoaActivity starts.
					PurpleBag.getApplicationBag().setAttribute("pessoa", pessoa);
					view.getContext().startActivity(new Intent(view.getContext(), PessoaActivity.class));
				}
			});
		}

		public Mensagem getMensagem() {
			return mensagem;
		}
		
	}

	public MensagemAdapter(List<Mensagem> mensagens, Context context) {
		this.mensagens = mensagens;
		this.context = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder ph;
		// Ids 1 and 2 come from MensagemTipo. Every other value, including CARREGANDO's 3, falls
		// through to the loading layout.
		if (viewType == MensagemTipo.OUTROS.getId()) {
			View v = LayoutInflater.from(context).inflate(R.layout.chat_user1_item, parent, false);
			ph = new OutrosHolder(v);
		} else if (viewType == MensagemTipo.MINHA.getId()) {
			View v = LayoutInflater.from(context).inflate(R.layout.chat_user2_item, parent, false);
			ph = new MinhaHolder(v);
		} else {
			View v = LayoutInflater.from(context).inflate(R.layout.chat_carregando, parent, false);
			ph = new CarregandoHolder(v);
		}
		return ph;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Mensagem mensagem = mensagens.get(position);

		// Dispatch follows the holder class created in onCreateViewHolder; any other holder is
		// cast to CarregandoHolder.
		if (holder instanceof MinhaHolder) {
			((MinhaHolder) holder).bindView(mensagem);
		} else if (holder instanceof OutrosHolder) {
			((OutrosHolder) holder).bindView(mensagem);
		} else {
			((CarregandoHolder) holder).bindView(mensagem);
		}
	}

	@Override
	public int getItemViewType(int position) {
		Mensagem mensagem = mensagens.get(position);
		// Only messages without a tipo are classified, by comparing idUsuario with the id of the
		// usuario stored in the application bag. The result is written back to the message so
		// later calls skip the lookup, and a message already marked CARREGANDO keeps that type.
		if (mensagem.getTipo() == null) {
			Usuario usuarioLogado = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
			mensagem.setTipo(mensagem.getIdUsuario().equals(usuarioLogado.getId()) ? MensagemTipo.MINHA
					: MensagemTipo.OUTROS);
		}
		return mensagem.getTipo().getId();
	}

	@Override
	public int getItemCount() {
		return mensagens.size();
	}

	/**
	 * Replaces the list without notifying the view. Call updateItems next so the view learns of
	 * the rows appended after the old size.
	 */
	public void setMensagens(List<Mensagem> mensagens) {
		if (this.mensagens != null) {
			tamanhoAntigoLista = this.mensagens.size();
		}
		this.mensagens = mensagens;
	}

	public Mensagem removeItem(int position) {
		final Mensagem model = mensagens.remove(position);
		notifyItemRemoved(position);
		return model;
	}

	public void addItem(int position, Mensagem model) {
		mensagens.add(position, model);
		notifyItemInserted(position);
	}

	public void moveItem(int fromPosition, int toPosition) {
		final Mensagem model = mensagens.remove(fromPosition);
		mensagens.add(toPosition, model);
		notifyItemMoved(fromPosition, toPosition);
	}

	/**
	 * Order matters: removals first, then additions, then moves. Membership is decided by
	 * Mensagem's equals through contains and indexOf.
	 */
	public void animateTo(List<Mensagem> models) {
		applyAndAnimateRemovals(models);
		applyAndAnimateAdditions(models);
		applyAndAnimateMovedItems(models);
	}

	private void applyAndAnimateRemovals(List<Mensagem> newModels) {
		// Walks backwards so that removing index i does not shift rows still to be visited. For
		// example, [A,B,C] against [A,C] keeps C at 2, removes B at 1 and keeps A at 0.
		for (int i = mensagens.size() - 1; i >= 0; i--) {
			final Mensagem model = mensagens.get(i);
			if (!newModels.contains(model)) {
				removeItem(i);
			}
		}
	}

	private void applyAndAnimateAdditions(List<Mensagem> newModels) {
		for (int i = 0, count = newModels.size(); i < count; i++) {
			final Mensagem model = newModels.get(i);
			if (!mensagens.contains(model)) {
				// Inserts each missing item at its index in newModels. For [A,C] against [A,B,C],
				// B is added at 1, giving [A,B,C].
				addItem(i, model);
			}
		}
	}

	private void applyAndAnimateMovedItems(List<Mensagem> newModels) {
		// After the first two steps both lists hold the same items. Each item found at another
		// index is moved to its target, working from the end.
		for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
			final Mensagem model = newModels.get(toPosition);
			final int fromPosition = mensagens.indexOf(model);
			if (fromPosition >= 0 && fromPosition != toPosition) {
				moveItem(fromPosition, toPosition);
			}
		}
	}

	public void updateItems() {
		// Assumes the new list keeps the old items first. For example, an old size of 20 and a new
		// size of 35 notifies 15 rows inserted from position 20.
		notifyItemRangeInserted(tamanhoAntigoLista, mensagens.size() - tamanhoAntigoLista);
	}
	
}
