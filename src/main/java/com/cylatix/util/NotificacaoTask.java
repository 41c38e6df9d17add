/*
 * Callback interface whose one method, tarefaFinalizada, takes no arguments and returns nothing.
 */
package com.cylatix.util;

public interface NotificacaoTask {
	public void tarefaFinalizada();
}
