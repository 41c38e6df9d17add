/*
 * Four chat kinds, as plain constants with no fields or behavior.
 */
package com.cylatix.chat;

public enum TipoChat {
	PRIVADO, PRIVADO_GRUPO, ABERTO, ABERTO_GRUPO;
}
