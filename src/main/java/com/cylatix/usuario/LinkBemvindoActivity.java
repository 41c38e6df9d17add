/*
 * Subclass of BemvindoActivity that adds nothing, so it behaves identically.
 */
package com.cylatix.usuario;

public class LinkBemvindoActivity extends BemvindoActivity {
}
