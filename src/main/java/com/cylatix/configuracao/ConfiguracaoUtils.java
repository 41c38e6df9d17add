/*
 * Looks up one configuration entry in the application-wide map stored under "conf", keyed by the
 * enum constant's name.
 */
package com.cylatix.configuracao;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import java.util.Map;

public class ConfiguracaoUtils {

	public static Configuracao getConfiguracao(ConfiguracaoEnum configuracaoEnum) throws Exception{
		
		try{
			Map<String, Configuracao> confMap = (Map<String, Configuracao>)
					PurpleBag.getApplicationBag().getAttribute("conf");
			
			// A key absent from the map yields null; any failure, such as no map under "conf", is
			// rethrown wrapped with a generic message.
			return confMap.get(configuracaoEnum.toString());
			
		}catch(Exception e){
			throw new Exception("Houve um erro ao carregar a configuracao", e);
		}
	}
	
	
}
