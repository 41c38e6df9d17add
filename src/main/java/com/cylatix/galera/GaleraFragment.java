/*
 * Shows two grids of chats, recent and nearby, both filled from one dashboard request sent when
 * the view is created, plus links that open the full list, a chat or the new-chat screen. Click
 * handlers pass data to the next screen through the application bag. "idChat" carries the chosen
 * chat, and "tipoListaChat" tells ListaChatsActivity which list to load. The item handlers index
 * chats and chatsPerto, which are set only in the dashboard callback; the grids have no adapter
 * before then, so they show no items to click.
 */
package com.cylatix.galera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.cylatix.R;
import com.cylatix.chat.Chat;
import com.cylatix.chat.ChatActivity;
import com.cylatix.service.JsonContainer;
import com.cylatix.service.RestServiceListener;
import com.cylatix.usuario.Usuario;

import java.util.ArrayList;
import java.util.List;

public class GaleraFragment extends Fragment {

	private List<Chat> chats;
	private GridView gridChat;
	private ChatRecenteAdapter adapter;
	private TextView lblVerTodosChats;

	private List<Chat> chatsPerto;
	private GridView gridChatPerto;
	private TextView lblVerTodosChatsPerto;
	private ChatRecenteAdapter adapterPerto;
	
	private TextView lblVerTodosAlta;
	
	private TextView lblCriarChatGalera;
	
	private RelativeLayout layoutNovoChat;

	/**
	 * position maps straight into chats because the grid's adapter is built over that same list
	 * object.
	 */
	private AdapterView.OnItemClickListener clickChat = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Chat chat = chats.get(position);
			PurpleBag.getApplicationBag().setAttribute("idChat", chat.getId());
			startActivity(new Intent(getActivity(), ChatActivity.class));
		}
	};
	
	private AdapterView.OnItemClickListener clickChatPerto = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Chat chat = chatsPerto.get(position);
			PurpleBag.getApplicationBag().setAttribute("idChat", chat.getId());
			startActivity(new Intent(getActivity(), ChatActivity.class));
		}
	};
	
	/**
	 * ListaChatsActivity loads recent chats for "recentes" and nearby chats for any other value,
	 * such as "perto" below.
	 */
	private View.OnClickListener verTodosChats = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PurpleBag.getApplicationBag().setAttribute("tipoListaChat", "recentes");
			startActivity(new Intent(getActivity(), ListaChatsActivity.class));
		}
	};
	
	private View.OnClickListener verTodosChatsPerto = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PurpleBag.getApplicationBag().setAttribute("tipoListaChat", "perto");
			startActivity(new Intent(getActivity(), ListaChatsActivity.class));
		}
	};
	
	private View.OnClickListener verTodosAlta = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	
	/**
	 * Shared by lblCriarChatGalera and layoutNovoChat, so both open the new-chat screen.
	 */
	private View.OnClickListener criarChatGalera = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(getActivity(), NovoChatGaleraActivity.class));
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.galera_fragment, container, false);

		gridChat = (GridView) view.findViewById(R.id.gridChat);
		gridChat.setOnItemClickListener(clickChat);
		
		gridChatPerto = (GridView) view.findViewById(R.id.gridChatPerto);
		gridChatPerto.setOnItemClickListener(clickChatPerto);
		
		lblVerTodosChats = (TextView) view.findViewById(R.id.lblVerTodosChats);
		lblVerTodosChats.setOnClickListener(verTodosChats);
		
		lblVerTodosChatsPerto = (TextView) view.findViewById(R.id.lblVerTodosChatsPerto);
		lblVerTodosChatsPerto.setOnClickListener(verTodosChatsPerto);
		
		lblVerTodosAlta = (TextView) view.findViewById(R.id.lblVerTodosAlta);
		lblVerTodosAlta.setOnClickListener(verTodosAlta);
		
		lblCriarChatGalera = (TextView) view.findViewById(R.id.lblCriarChatGalera);
		lblCriarChatGalera.setOnClickListener(criarChatGalera);
		
		layoutNovoChat = (RelativeLayout) view.findViewById(R.id.layoutNovoChat);
		layoutNovoChat.setOnClickListener(criarChatGalera);
		
		Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
		// When the user has no last position, the request is sent with 0.0 for both coordinates.
		Double latitude = 0.0, longitude = 0.0;
		if(usuario.getUltimaPosicao() != null){
			latitude = usuario.getUltimaPosicao().getLatitude();
			longitude = usuario.getUltimaPosicao().getLongitude();			
		}
		
		
		// The request is asynchronous, so onCreateView returns the view first and the grids are
		// filled later, when this callback runs.
		new GaleraService(getActivity()).dashboard(usuario.getId(), latitude, longitude, new RestServiceListener<GaleraDashboard>() {
			@Override
			public void processCallback(JsonContainer resultado, GaleraDashboard dashboard) {
				
				chats = dashboard.getListaUltimosChats();
				// A null list is replaced with an empty one so that the adapter and the click
				// handler always have a list to index.
				if (chats == null) {
					chats = new ArrayList<Chat>();
				}
				adapter = new ChatRecenteAdapter(getActivity(), chats);
				gridChat.setAdapter(adapter);
				
				// This is the only place layoutNovoChat is made visible, which offers chat
				// creation when there are no recent chats; otherwise it keeps the visibility set
				// in the layout.
				if (chats == null || chats.size() == 0) {
					layoutNovoChat.setVisibility(View.VISIBLE);
				} 
				
				chatsPerto = dashboard.getListaChatsProximos();
				if (chatsPerto == null) {
					chatsPerto = new ArrayList<Chat>();
				}
				adapterPerto = new ChatRecenteAdapter(getActivity(), chatsPerto);
				gridChatPerto.setAdapter(adapterPerto);
			}
		});

		return view;
	}
	
}
