package br.com.dalsatro.pilot.developer;

/**
 * Dados para teste da aplicacao.
 *
 */
public class Developer {

	//=================================================================================================
	// Constantes inteligentes
	//
	// De acordo com os valores dessas constantes podem ocorrer grandes mudancas no fluxo de processamento, 
	// nunca coloque valores definitivos, como super-usuario autenticado entre varias outras logicas, 
	// pois a maquina dos demais desenvolvedores nao foi compilada com esses valores.    
	//=================================================================================================
	
	public static boolean DEBUG = false;
	
}
