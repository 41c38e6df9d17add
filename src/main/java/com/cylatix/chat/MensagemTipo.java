/*
 * Row kinds whose ids serve as RecyclerView view types in MensagemAdapter.
 */
package com.cylatix.chat;

public enum MensagemTipo {

    OUTROS(1), MINHA(2), CARREGANDO(3);

    private Integer id;

    private MensagemTipo(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

}
