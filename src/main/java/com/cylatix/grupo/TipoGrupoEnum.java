/*
 * Numbers four group kinds, plain or image and group or suggestion, with codes 1 to 4 read through
 * getId.
 */
package com.cylatix.grupo;

public enum TipoGrupoEnum {
    // instâncias
    TIPO_GRUPO_SIMPLES(1),
    TIPO_GRUPO_IMAGEM(2),
    TIPO_SUGESTAO_GRUPO_SIMPLES(3),
    TIPO_SUGESTAO_GRUPO_IMAGEM(4);
    // atributos
    private Integer id;
    // construtor
    private TipoGrupoEnum(Integer id) {
		this.id = id;
	}
    // métodos
    public Integer getId() {
    	return id;
    }
}
