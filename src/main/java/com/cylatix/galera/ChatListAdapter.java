/*
 * Binds a list of Chat objects to card_chat rows of a RecyclerView and keeps that list in step
 * with a target list through remove, insert and move calls, each of which notifies the view of the
 * exact change so it can animate it. animateTo runs three passes in a fixed order. First it drops
 * items absent from the target, then it inserts missing target items at their target index, and
 * last it shifts the remaining items to their target positions. The adapter edits the list it was
 * given, and membership tests rely on Chat.equals through contains and indexOf.
 */
package com.cylatix.galera;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylatix.R;
import com.cylatix.chat.Chat;
import com.cylatix.chat.ChatService;
import com.cylatix.usuario.Usuario;

import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private List<Chat> lista;
	private Context context;
	
	public ChatListAdapter(Context context, List<Chat> lista) {
		this.lista = lista;
		this.context = context;
	}
	
    @Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		// attachToRoot is false because the RecyclerView attaches the row itself.
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_chat, parent, false);
        RecyclerView.ViewHolder ph = new Holder(v);		
		return ph;
	}	

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// position comes from the RecyclerView and indexes lista directly, so rows and data stay
		// aligned only while every change to lista goes through the notifying methods below.
		final Chat chat = this.lista.get(position);
		Holder chatHolder = (Holder) holder;
		
		// When nome is null the label is cleared.
		if(chat.getNome() != null){
			chatHolder.lblNome.setText(chat.getNome());		
		} else {
			chatHolder.lblNome.setText("");
		}
				
		// The icon is loaded for this chat and for the user stored under "usuario" in the
		// application bag, and a new ChatService is created on each bind.
		Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");		
		new ChatService(context).imagemChat(chatHolder.imgIcone, chat.getId(), usuario.getId());
			
	}

	@Override
	public int getItemCount() {
		return lista.size();
	}

	public List<Chat> getListaChats() {
		return lista;
	}

	/**
	 * Replaces the backing list without notifying the RecyclerView.
	 */
	public void setLista(List<Chat> lista) {
		this.lista = lista;
	}
	
	/**
	 * Caches the views of one card, looked up once when the row is created, so binding only sets
	 * values.
	 */
	public static class Holder extends RecyclerView.ViewHolder {

        private CardView cv;
        private TextView lblNome;
        private SimpleDraweeView imgIcone;
        
        
        public Holder(View itemView) {
            super(itemView);
            cv = (CardView)itemView.findViewById(R.id.cv);
            lblNome = (TextView)itemView.findViewById(R.id.lblNome);
            imgIcone = (SimpleDraweeView)itemView.findViewById(R.id.imgIcone);
        }
    }
	
	/**
	 * Removes and returns the chat at position, then reports a single removed row; an out-of-range
	 * position throws from List.remove.
	 */
	public Chat removeItem(int position) {
        final Chat model = lista.remove(position);
        notifyItemRemoved(position);
        return model;
    }
	
	public void addItem(int position, Chat model) {
        lista.add(position, model);
        notifyItemInserted(position);
    }
	
	/**
	 * The move is a remove followed by an insert into the shortened list, so toPosition counts
	 * after the removal; for example, [A,B,C] with move(0,2) gives [B,C,A].
	 */
	public void moveItem(int fromPosition, int toPosition) {
        final Chat model = lista.remove(fromPosition);
        lista.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }
	
	/**
	 * Removals come first so additions index into a list that holds only kept items, and additions
	 * come before moves so every target item exists when moves look up their source index.
	 */
	public void animateTo(List<Chat> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }
	

    /**
     * Walks backwards so that removing index i does not shift indices still to be visited; for
     * example, current [A,B,C] with target [C] removes index 1 (B) and then index 0 (A).
     */
    private void applyAndAnimateRemovals(List<Chat> newModels) {
        for (int i = lista.size() - 1; i >= 0; i--) {
            final Chat model = lista.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    /**
     * By step i every target item before i is already present, so the list holds at least i items
     * and add(i, ...) stays in range; for example, current [C] with target [A,B,C] inserts A at 0
     * giving [A,C], then B at 1 giving [A,B,C].
     */
    private void applyAndAnimateAdditions(List<Chat> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Chat model = newModels.get(i);
            if (!lista.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * Walks the target from the end and moves each item found at another index; for example,
     * current [B,A] with target [A,B]: at toPosition 1, B is found at 0 and moves to 1, giving
     * [A,B], and then A already sits at 0.
     */
    private void applyAndAnimateMovedItems(List<Chat> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Chat model = newModels.get(toPosition);
            final int fromPosition = lista.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }
}
