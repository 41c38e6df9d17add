/*
 * Carries the user id, GCM registration id, app language and package versionCode;
 * BemvindoActivity.onResume fills it after reloading a stored user and passes it to
 * UsuarioService.atualizarInfoNotificacao.
 */
package com.cylatix.usuario;

public class InfoNotificacao {

	private String idUsuario;
	private String idChaveAndroid;
	private String linguaAPP;
	/**
	 * onResume boxes PackageInfo.versionCode into this field.
	 */
	private Integer versaoAPP;

	public String getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(String idUsuario) {
		this.idUsuario = idUsuario;
	}

	public String getIdChaveAndroid() {
		return idChaveAndroid;
	}

	public void setIdChaveAndroid(String idChaveAndroid) {
		this.idChaveAndroid = idChaveAndroid;
	}

	public String getLinguaAPP() {
		return linguaAPP;
	}

	public void setLinguaAPP(String linguaAPP) {
		this.linguaAPP = linguaAPP;
	}

	public Integer getVersaoAPP() {
		return versaoAPP;
	}

	public void setVersaoAPP(Integer versaoAPP) {
		this.versaoAPP = versaoAPP;
	}
}
