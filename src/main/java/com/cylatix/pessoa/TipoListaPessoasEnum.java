/*
 * Which user list ListaPessoasActivity loads, read from the bag's "tipoLista".
 */
package com.cylatix.pessoa;

public enum TipoListaPessoasEnum {

    SEGUINDO,
    SEGUIDORES,
    GRUPO,
    CHAT
}
