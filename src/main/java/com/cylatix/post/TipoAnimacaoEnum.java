/*
 * Lists the four animation cases: marking or unmarking a positive or a negative weight.
 */
package com.cylatix.post;

public enum TipoAnimacaoEnum {
    MARCA_POSITIVO,
    DESMARCA_POSITIVO,
    MARCA_NEGATIVO,
    DESMARCA_NEGATIVO
}
