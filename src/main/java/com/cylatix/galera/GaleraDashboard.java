/*
 * Holds the two chat lists returned by the dashboard request, recent chats and nearby chats, which
 * GaleraFragment reads to fill its two grids. Either list may be null, and the fragment then uses
 * an empty list instead.
 */
package com.cylatix.galera;

import com.cylatix.chat.Chat;

import java.util.List;

public class GaleraDashboard {

	private List<Chat> listaUltimosChats;
	private List<Chat> listaChatsProximos;

	public List<Chat> getListaUltimosChats() {
		return listaUltimosChats;
	}

	public void setListaUltimosChats(List<Chat> listaUltimosChats) {
		this.listaUltimosChats = listaUltimosChats;
	}

	public List<Chat> getListaChatsProximos() {
		return listaChatsProximos;
	}

	public void setListaChatsProximos(List<Chat> listaChatsProximos) {
		this.listaChatsProximos = listaChatsProximos;
	}
}
