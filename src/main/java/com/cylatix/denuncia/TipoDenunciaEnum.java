/*
 * Kinds of item a report can target, carried in Denuncia.
 */
package com.cylatix.denuncia;

public enum TipoDenunciaEnum {

	POST,
	CHAT,
	GRUPO,
	INTERESSE;
	
}
