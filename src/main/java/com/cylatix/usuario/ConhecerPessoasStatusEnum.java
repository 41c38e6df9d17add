/*
 * Three status constants, held in Usuario's conhecerPessoasStatus field.
 */
package com.cylatix.usuario;

public enum ConhecerPessoasStatusEnum {
	CONHECER_AMIZADES,
	CONHECER_PAQUERA,
	NAO_CONHECER
}
