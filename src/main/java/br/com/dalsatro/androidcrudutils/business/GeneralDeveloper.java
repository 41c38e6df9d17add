package br.com.dalsatro.androidcrudutils.business;

/** 
 * Constantes inteligentes para todas as classes do Projetos.
 *
 */
public class GeneralDeveloper {
	//===================================================================================================================
	// Constantes Inteligentes do sistema.
	//De acordo com os valores dessas constantes podem ocorrer grandes mudancas no fluxo de processamento, nunca coloque
	// valores definitivos, como super-usuario autenticado entre varias outras logicas, pois a maquina dos demais
	// desenvolvedores nao foi compilada com esses valores.    
	//===================================================================================================================
    public static final boolean DEBUG = true;
    /**
     * Both flags are compile-time constants that javac inlines into the classes using them, so
     * changing one requires recompiling every class that reads it.
     */
    public static final boolean FAKE = false;
}
