/*
 * Lists either recent or nearby chats in a RecyclerView, with a search box that filters them by
 * name. onCreate sets up Fresco and analytics, reads the list type and starts one ChatService
 * request. Its callback stores the full result in lista and hands a copy to processarChats, which
 * creates the adapter the first time. Search always filters from lista and animates the adapter's
 * own list toward the result, so lista stays the unfiltered source.
 */
package com.cylatix.galera;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cylatix.R;
import com.cylatix.application.App;
import com.cylatix.chat.Chat;
import com.cylatix.chat.ChatActivity;
import com.cylatix.chat.ChatService;
import com.cylatix.service.JsonContainer;
import com.cylatix.service.RestServiceListener;
import com.cylatix.usuario.Usuario;
import com.cylatix.util.LollipopBitmapMemoryCacheParamsSupplier;
import com.cylatix.util.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListaChatsActivity extends AppCompatActivity implements SearchView.OnQueryTextListener  {

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    
    private List<Chat> lista;
    private ChatListAdapter mAdapter;
    private String tipoChat;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_chats);

		ActivityManager activityManager = (ActivityManager)getSystemService( ACTIVITY_SERVICE );
		
		// Fresco is initialized with a bitmap memory cache sized from the ActivityManager before
		// any SimpleDraweeView row is bound.
		ImagePipelineConfig config =
		    ImagePipelineConfig.newBuilder(this.getApplicationContext())
		        .setBitmapMemoryCacheParamsSupplier(
		            new LollipopBitmapMemoryCacheParamsSupplier(activityManager))
		        .build();
		Fresco.initialize(this.getApplicationContext(), config);
        
		App application = (App) getApplication();
		// One screen-view hit is sent per onCreate, so a recreated activity is counted again.
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName("Lista de Chats");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        
        
        
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerChats);
        
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        
        mRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        
        				// Reads from the adapter's list rather than lista, so position matches the
        				// filtered rows on screen.
        				PurpleBag.getApplicationBag().setAttribute("idChat", mAdapter.getListaChats().get(position).getId());
        				startActivity(new Intent(ListaChatsActivity.this, ChatActivity.class));
        				
                    }
                })
            );

		Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
		// Set by the launching screen and cleared below, so it applies to this start only; a
		// screen recreated after a rotation keeps its own. "recentes" picks recent chats and
		// anything else picks nearby ones.
		tipoChat = (String) PurpleBag.getApplicationBag().getAttribute("tipoListaChat"); 
		if (getLastCustomNonConfigurationInstance() != null) {
			tipoChat = (String) getLastCustomNonConfigurationInstance();
		}
		
		if(tipoChat.equals("recentes")){
			setTitle(getString(R.string.chats_recentes));

			new ChatService(this).listarTodosChats(usuario.getId(), new RestServiceListener<Chat[]>() {
				@Override
				public void processCallback(JsonContainer resultado, Chat[] chats) {
					// Wrapped in an ArrayList because Arrays.asList returns a fixed-size view.
					lista = new ArrayList<>(Arrays.asList(chats));
					
					processarChats();
					
				}
			});
			
		} else {
			setTitle(getString(R.string.chats_perto_mim));
			// When the user has no last position, the request is sent with 0.0 for both
			// coordinates.
			Double latitude = 0.0, longitude = 0.0;
			
			if(usuario.getUltimaPosicao() != null){
				latitude = usuario.getUltimaPosicao().getLatitude();
				longitude = usuario.getUltimaPosicao().getLongitude();
			}
			
			new ChatService(this).listarTodosChatsProximos(latitude, longitude, new RestServiceListener<Chat[]>() {
				@Override
				public void processCallback(JsonContainer resultado, Chat[] chats) {					
					lista = new ArrayList<>(Arrays.asList(chats));
					
					processarChats();
				}
			});
		}
		
		PurpleBag.getApplicationBag().setAttribute("tipoListaChat", null);
					
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Hands the list type to the recreated activity, because the bag entry is cleared during
		// the first onCreate.
		return tipoChat;
	}
	
	/**
	 * The adapter gets its own copy so its insert, remove and move calls never change lista, which
	 * filter reads as the full set. A later result animates the existing adapter toward the new
	 * list instead of replacing the adapter.
	 */
	private void processarChats(){
		if(lista != null){
	        if(mAdapter == null){
	        	mAdapter = new ChatListAdapter(this, new ArrayList<>(lista));
	            mRecyclerView.setAdapter(mAdapter);
	            
	        } else {
	        	mAdapter.animateTo(new ArrayList<>(lista));
	        }
		}		
	}
					
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chats, menu);

        // Configura um listener para capturar eventos na caixa de pesquisa
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getText(R.string.busque_chat).toString());
        return true;
    }

    /**
     * Returning true marks the change as handled; before the first result arrives, queries are
     * ignored.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        // Lista ainda não carregada
        if (lista == null || mAdapter == null) {
            return true;
        }
        final List<Chat> filteredModelList = filter(lista, query);

        mAdapter.animateTo(filteredModelList);
        // Scrolls to the top so the first matches are in view after rows change.
        mRecyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default action, since filtering
        // already happens on each change.
        return false;
    }
    
    /**
     * Matches by case-insensitive substring, lowercasing both sides with the default locale. Chats
     * without a name never match; an empty query matches every named chat, since every string
     * contains "". For example, the query "Rua" matches "Grupo da rua".
     */
    private List<Chat> filter(List<Chat> models, String query) {
      query = query.toLowerCase();

      final List<Chat> filteredModelList = new ArrayList<>();
      for (Chat model : models) {
          if (model.getNome() == null) {
              continue;
          }
          final String text = model.getNome().toLowerCase();
  
    
          if (text.contains(query)) {
              filteredModelList.add(model);
          }
    }
      return filteredModelList;
    }
	
}
