/*
 * Three kinds of search result, each pairing a numeric code with the name of the string resource
 * the adapter looks up to label a card.
 */
package com.cylatix.busca;

public enum TipoResultadoBuscaEnum {

    INTERESSE(1, "tipo_busca_interesse"),
    PESSOA(2, "tipo_busca_pessoa"),
    GRUPO(3, "tipo_busca_grupo");

    private String chaveStr;
    private Integer cod;

    TipoResultadoBuscaEnum (Integer cod, String chaveStr) {
        this.cod = cod;
        this.chaveStr = chaveStr;
    }

    public Integer getCod() {
        return cod;
    }

    public String getChaveStr() {
        return chaveStr;
    }
}
