/*
 * Kinds of post, each carrying a fixed numeric id from 1 to 8 that getId exposes.
 */
package com.cylatix.post;

public enum TipoPostEnum {
    SIMPLES(1),
    IMAGEM(2),
    PERGUNTA(3),
    VIDEO(4),
    SITE(5),
    CABECALHO(6),
    PESSOA(7),
    CABECALHO_GRUPO(8);

    private Integer id;

    private TipoPostEnum(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
