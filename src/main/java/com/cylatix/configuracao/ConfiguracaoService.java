/*
 * Fetches the configuration list from the "configuracao" REST resource through the inherited
 * RestService machinery, and hands the decoded array to the caller's listener.
 */
package com.cylatix.configuracao;

import android.content.Context;

import com.cylatix.service.RestService;
import com.cylatix.service.RestServiceListener;
import com.cylatix.service.ServiceMethodEnum;

public class ConfiguracaoService extends RestService{

	public ConfiguracaoService(Context context) {
		super(context, "configuracao");
	}

	public void carregarConfiguracoes(RestServiceListener callback){
		try{
			this.mostrarProgress = false;
			// Requests the carregar action over GET with no body and asks for the reply as an
			// array of Configuracao.
			this.execute(callback, "carregar", null, ServiceMethodEnum.GET, Configuracao[].class);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
