/*
 * Pairs the two row kinds of the post-detail list with the integer view-type ids that
 * DetalheComentarioAdapter returns and checks.
 */
package com.cylatix.comentario;

public enum DetalheComentarioEnum {
    DETALHE(1),
    COMENTARIO(2);

    private Integer id;

    DetalheComentarioEnum(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
