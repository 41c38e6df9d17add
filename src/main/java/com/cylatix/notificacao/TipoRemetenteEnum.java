/*
 * A fixed set of eight constants, with no fields or behaviour beyond what every enum has.
 */
package com.cylatix.notificacao;

public enum TipoRemetenteEnum {
    PESSOA, GRUPO, COMENTARIO, POST, CHAT, POST_GELADEIRA, BEM_VINDO, NOVO_GRUPO
}
