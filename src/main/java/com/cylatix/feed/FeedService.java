/*
 * Builds the feed REST calls under the "feed" resource: either a page of posts for a user, or the
 * posts newer than a given post id. Both are fetched with GET and decoded as a Post array for the
 * caller's listener.
 */
package com.cylatix.feed;

import android.content.Context;

import com.cylatix.post.Post;
import com.cylatix.service.RestService;
import com.cylatix.service.RestServiceListener;
import com.cylatix.service.ServiceMethodEnum;

public class FeedService extends RestService{

	public FeedService(Context context) {
		super(context, "feed");
	}

	public void carregar(String idUsuario, Integer pagina, RestServiceListener callback){
		try{
			this.mostrarProgress = false;

			// The path carries the user id and the page number; for example, user u1 and page 2
			// give carregar/u1/2.
			this.execute(callback, "carregar/"+idUsuario+"/"+pagina, null, ServiceMethodEnum.GET, Post[].class);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void carregarNovos(String idUsuario, String ultimoPost, RestServiceListener callback){
		try{
			this.mostrarProgress = false;

			// The path carries the user id and the id of the newest post the caller already has.
			this.execute(callback, "carregarNovos/"+idUsuario+"/"+ultimoPost, null, ServiceMethodEnum.GET, Post[].class);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	
}
