/*
 * Sends the dashboard GET request to the "galera" service and has the response parsed into a
 * GaleraDashboard, which is handed to the callback.
 */
package com.cylatix.galera;

import android.content.Context;

import com.cylatix.service.RestService;
import com.cylatix.service.RestServiceListener;
import com.cylatix.service.ServiceMethodEnum;

public class GaleraService extends RestService {
	
	public GaleraService(Context context) {
		super(context, "galera");
	}
	
	@SuppressWarnings("unchecked")
	public void dashboard(String idUsuario, Double latitude, Double longitude, RestServiceListener callback){
		
		try {
			// The path is built by string concatenation, for example dashboard/u1/-23.5/-46.6; any
			// exception from execute is printed and not passed on.
			execute(callback, "dashboard/"+idUsuario + "/" + latitude + "/" + longitude, null, ServiceMethodEnum.GET, GaleraDashboard.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	

}
