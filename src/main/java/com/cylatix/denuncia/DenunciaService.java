/*
 * Posts a report as the request body to the salvarDenuncia action of the "denuncia" REST resource,
 * passing any reply to the given listener.
 */
package com.cylatix.denuncia;

import android.content.Context;

import com.cylatix.service.RestService;
import com.cylatix.service.RestServiceListener;
import com.cylatix.service.ServiceMethodEnum;

public class DenunciaService extends RestService {

	public DenunciaService(Context context) {
		super(context, "denuncia");
	}
	
	public void salvarDenuncia(Denuncia denuncia, RestServiceListener callback){
		this.execute(callback, "salvarDenuncia", denuncia, ServiceMethodEnum.POST);
	}
	
}
