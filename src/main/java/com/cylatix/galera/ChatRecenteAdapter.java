/*
 * Grid adapter that shows, for each chat in the list, its name and an image loaded through
 * ChatService. The image request needs the logged-in user's id, which comes from the application
 * bag.
 */
package com.cylatix.galera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylatix.R;
import com.cylatix.chat.Chat;
import com.cylatix.chat.ChatService;
import com.cylatix.usuario.Usuario;

import java.util.List;

/**
 * The chat grids of the galera tab: each chat's image and name, in list order.
 */
public class ChatRecenteAdapter extends BaseAdapter {

	private final Context context;
	private final List<Chat> chats;

	public ChatRecenteAdapter(Context context, List<Chat> chats) {
		this.context = context;
		this.chats = chats;
	}

	@Override
	public int getCount() {
		return chats.size();
	}

	@Override
	public Chat getItem(int position) {
		return chats.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused; one is inflated only when there is none.
		View item = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.card_chat_recente, parent, false);
		Chat chat = getItem(position);
		((TextView) item.findViewById(R.id.lblNome)).setText(chat.getNome());
		// Read from the bag on each bind; the image request below needs a logged-in user there.
		Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
		// Both the chat id and the user id go into the image request.
		new ChatService(context).imagemChat((SimpleDraweeView) item.findViewById(R.id.imgIcone), chat.getId(), usuario.getId());
		return item;
	}
}
