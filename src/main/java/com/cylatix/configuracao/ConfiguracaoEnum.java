/*
 * Names configuration entries; ConfiguracaoUtils looks each one up by its constant name.
 */
package com.cylatix.configuracao;

public enum ConfiguracaoEnum {

	MINIMO_INTERESSES;
	
}
