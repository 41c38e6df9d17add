package com.cylatix.pessoa;

import com.cylatix.usuario.Usuario;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A person suggested in a feed card, with the share of interests in common (porcentagem). It is a
 * Usuario, since the profile screen reads it as one.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Pessoa extends Usuario {
}
