/*
 * Callback interface whose one method, executar, takes no arguments and returns nothing.
 */
package com.cylatix.util;

public interface ReducaoImagemPostListener {
    public void executar();
}
