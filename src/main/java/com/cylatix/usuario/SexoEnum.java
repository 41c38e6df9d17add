/*
 * Four sex values, used by Usuario for both sexo and conhecerPessoasSexo.
 */
package com.cylatix.usuario;

public enum SexoEnum {
	MASCULINO,
	FEMININO,
	AMBOS,
	NAO_INFORMADO
}
