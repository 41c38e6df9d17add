/*
 * Carries one report for the server: who reported it, the reported item's id, what kind of item
 * that is and a free-text description. It is a plain bean that gets mapped to and from JSON.
 */
package com.cylatix.denuncia;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped rather than failing deserialization, so extra server fields
 * do not break the mapping.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Denuncia {

	private String idUsuarioDenuncia;
	private String nomeUsuarioDenuncia;
	private String idItemDenuncia;
	/**
	 * Mapped by enum constant name under the Jackson defaults.
	 */
	private TipoDenunciaEnum tipoDenuncia;
	private String descricao;

	public String getIdUsuarioDenuncia() {
		return idUsuarioDenuncia;
	}

	public void setIdUsuarioDenuncia(String idUsuarioDenuncia) {
		this.idUsuarioDenuncia = idUsuarioDenuncia;
	}

	public String getNomeUsuarioDenuncia() {
		return nomeUsuarioDenuncia;
	}

	public void setNomeUsuarioDenuncia(String nomeUsuarioDenuncia) {
		this.nomeUsuarioDenuncia = nomeUsuarioDenuncia;
	}

	public String getIdItemDenuncia() {
		return idItemDenuncia;
	}

	public void setIdItemDenuncia(String idItemDenuncia) {
		this.idItemDenuncia = idItemDenuncia;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public TipoDenunciaEnum getTipoDenuncia() {
		return tipoDenuncia;
	}

	public void setTipoDenuncia(TipoDenunciaEnum tipoDenuncia) {
		this.tipoDenuncia = tipoDenuncia;
	}
	
	

}
