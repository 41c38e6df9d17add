/*
 * Jackson-bound key and value pair read from the server's configuration; fields unknown to this
 * class are skipped.
 */
package com.cylatix.configuracao;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A server configuration entry; chave is a ConfiguracaoEnum name.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Configuracao {

	private String chave;
	private String valor;

	public String getChave() {
		return chave;
	}

	public void setChave(String chave) {
		this.chave = chave;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}
}
