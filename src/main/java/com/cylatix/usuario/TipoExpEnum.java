/*
 * Six experience types; BemvindoActivity sends APRESENTACAO through atualizarExp when it opens the
 * presentation screen.
 */
package com.cylatix.usuario;

public enum TipoExpEnum {
	APRESENTACAO,
	GRUPO,
	LISTA_GRUPO,
	INTERESSE,
	FEED,
	NOVO_POST
}
