/*
 * Shows the user's post feed in a RecyclerView, with a header item at index 0 followed by posts.
 * Pages load as the user scrolls to the bottom, and pull-to-refresh fetches posts newer than the
 * top one. onResume applies changes that other screens leave in the shared application bag: a new
 * post, a reload request, an edited post or a new avatar. All fetched posts build up in
 * listaPosts, and the adapter is always handed a fresh copy of it. Taps on a post, its author or
 * its group put that item in the bag and open the matching screen.
 */
package com.cylatix.feed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cylatix.R;
import com.cylatix.application.App;
import com.cylatix.grupo.GrupoActivity;
import com.cylatix.pergunta.PerguntaIntroducaoActivity;
import com.cylatix.pessoa.PessoaActivity;
import com.cylatix.post.DetalhePostActivity;
import com.cylatix.post.Post;
import com.cylatix.post.PostAdapter;
import com.cylatix.post.PostAnimator;
import com.cylatix.post.TipoPostEnum;
import com.cylatix.service.JsonContainer;
import com.cylatix.service.RestServiceListener;
import com.cylatix.usuario.TipoExpEnum;
import com.cylatix.usuario.Usuario;
import com.cylatix.usuario.UsuarioService;
import com.cylatix.usuario.UsuarioTipoExp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeedFragment extends Fragment implements PostAdapter.CliquePostListener{
   
   private RecyclerView mRecyclerView;
   private PostAdapter mAdapter;
   private RecyclerView.LayoutManager mLayoutManager;
   /**
    * Newest loaded post, just below the header. Pull-to-refresh asks only for posts after its id,
    * and it is null until a post arrives.
    */
   private Post primeiro;
   /**
    * True while a page request is in flight, and also after an empty page; either way it stops the
    * scroll listener from asking for more.
    */
   private boolean carregando;
   /**
    * One-based page number for the next carregar request; the scroll listener increments it before
    * each fetch.
    */
   private Integer pagina;
   /**
    * Header placeholder at index 0, then posts with the newest first. It is created by the first
    * result or the first new post, whichever comes first.
    */
   private List<Post> listaPosts;
   private SwipeRefreshLayout swipeFeed;
   private TextView lblFeedVazio;
   private Button btnObterInteresses;
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	   
       View view = inflater.inflate(R.layout.feed_principal, container, false);

       mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerFeed);
       mLayoutManager = new LinearLayoutManager(getActivity());
       mRecyclerView.setLayoutManager(mLayoutManager);
       mRecyclerView.setItemAnimator(new PostAnimator());
       
       swipeFeed = (SwipeRefreshLayout)view.findViewById(R.id.swipeFeed);
       swipeFeed.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
       // The spinner shows from the start because the first page is requested right away below.
       swipeFeed.setRefreshing(true);
       swipeFeed.setOnRefreshListener(this.atualizarFeed);

       
       mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {  
           @Override  
           public void onScrolled(RecyclerView recyclerView, int dx, int dy) {  
               int visibleItemCount = mLayoutManager.getChildCount();  
               int totalItemCount = mLayoutManager.getItemCount();  
               int pastVisiblesItems = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();  
   
               if (!carregando){  
                   // Fires once the last item is visible. For example, 5 items on screen starting
                   // at position 16 with 21 items in total gives 21 >= 21, so the next page is
                   // requested.
                   if ((visibleItemCount + pastVisiblesItems) >= totalItemCount){
                       pagina++;  
                       carregarFeed();  
                   }  
               }  
           }  
       });
       
       // The first request below asks for page 1.
       pagina = 1;
       
       lblFeedVazio = (TextView)view.findViewById(R.id.lblFeedVazio);
       btnObterInteresses = (Button)view.findViewById(R.id.btnObterInteresses);
       btnObterInteresses.setOnClickListener(obterInteresses);
       
       PurpleBag.getApplicationBag().setAttribute("carregarFeed", true);
       this.carregarFeed();
       
	   App application = (App)getActivity().getApplication();
	   Tracker mTracker = application.getDefaultTracker();
	   mTracker.setScreenName("Feed");
	   mTracker.send(new HitBuilders.ScreenViewBuilder().build());
       
       return view;
       
   }
   
   /**
    * Marks a load as in flight, then asks for page pagina for the user in the bag. The results are
    * appended, not inserted at the top.
    */
   private void carregarFeed(){
	   
	   carregando = true;
	   
	 	Usuario usuario = (Usuario)PurpleBag.getApplicationBag().getAttribute("usuario");
	 	// The bag must hold a usuario here. Results return through processarResultados with novos
	 	// false.
	 	new FeedService(this.getActivity()).carregar(usuario.getId(), pagina, new RestServiceListener<Post[]>(){
			@Override
			public void processCallback(JsonContainer resultado, Post[] resultados) {
				processarResultados(resultados, false);
			}
	   });
	 	
   }
   
   @Override
   public void onResume(){
	   super.onResume();
	   
	   // Clears telaGrupo each time the feed comes to the front.
	   PurpleBag.getApplicationBag().setAttribute("telaGrupo", null);
	   
	   // A post created elsewhere is inserted at the top without a server round trip.
	   if(PurpleBag.getApplicationBag().getAttribute("novoPost")!=null){
		   // If no page has loaded yet, builds the list with its header so that index 1 exists.
		   if(listaPosts==null){
			   listaPosts = new ArrayList<Post>();			   
				Post postCabe = new Post();
				postCabe.setTipoPost(TipoPostEnum.CABECALHO);
				listaPosts.add(postCabe);

		   }
		   // The new post goes at index 1, just below the header at 0, and becomes the refresh anchor.
		   listaPosts.add(1, (Post)PurpleBag.getApplicationBag().getAttribute("novoPost"));
		   primeiro = listaPosts.get(1);
		   // Before the first page arrives there is no adapter yet; that page brings the list.
		   if (mAdapter != null) {
			   mAdapter.animateTo(new ArrayList<>(listaPosts));
			   mRecyclerView.scrollToPosition(1);
		   }
		   PurpleBag.getApplicationBag().setAttribute("novoPost", null);
	   }
	   if(PurpleBag.getApplicationBag().getAttribute("atualizarFeed")!=null){
		  // Reloads from the first page, in place of the posts already shown.
		  if (mAdapter != null) {
			  // Keeps only the header at index 0.
			  listaPosts.subList(1, listaPosts.size()).clear();
			  mAdapter.animateTo(new ArrayList<>(listaPosts));
		  }
		  // carregarFeed sets carregando again, so no further page is requested until this first
		  // page returns posts.
		  pagina = 1;
	   	  this.carregarFeed();
	   	  PurpleBag.getApplicationBag().setAttribute("atualizarFeed", null);
	   }
	   
	   // An edited post at indicePost is redrawn in place, and both bag entries are then cleared
	   // so this happens only once.
	   if(mAdapter != null && PurpleBag.getApplicationBag().getAttribute("atualizarPosts")!=null && 
			   PurpleBag.getApplicationBag().getAttribute("indicePost")!=null){
	 	   Integer posicao = (Integer)PurpleBag.getApplicationBag().getAttribute("indicePost");
	 	   mAdapter.notifyItemChanged(posicao);

		   PurpleBag.getApplicationBag().setAttribute("atualizarPosts", null);
		   PurpleBag.getApplicationBag().setAttribute("indicePost", null);
	   }
	   
	   // Redraws the header item at position 0 when updateAvatar is set, and clears the flag.
	   if(mAdapter != null && PurpleBag.getApplicationBag().getAttribute("updateAvatar")!=null){
		   PurpleBag.getApplicationBag().setAttribute("updateAvatar", null);
		   mAdapter.notifyItemChanged(0);
	   }
   }
   
   private SwipeRefreshLayout.OnRefreshListener atualizarFeed = new SwipeRefreshLayout.OnRefreshListener() {
       @Override
       public void onRefresh() {
    	   // Fetches only posts newer than primeiro. Before any post has loaded, nothing is
    	   // requested and the spinner stops.
    	   if(primeiro!=null){
 		    Usuario usuario = (Usuario)PurpleBag.getApplicationBag().getAttribute("usuario");

    	    	new FeedService(getActivity()).carregarNovos(usuario.getId(), primeiro.getId(), new RestServiceListener<Post[]>(){
				@Override
				public void processCallback(JsonContainer resultado, Post[] resultados) {
					processarResultados(resultados, true);				
				}
    	    	});
    	   } else {
    		   swipeFeed.setRefreshing(false);
    	   }
       }
   };
   
   private View.OnClickListener obterInteresses = new View.OnClickListener(){
	   @Override
	   public void onClick(View v) {
		   Intent novaPergunta = new Intent(getActivity(), PerguntaIntroducaoActivity.class);
		   startActivity(novaPergunta);
	   }
   };
   
   /**
    * Handles every feed response: it stops the spinner, merges the batch into listaPosts, pushes a
    * copy to the adapter, updates the empty-state views and may start the one-time feed tour. With
    * novos true the batch goes right after the header (a refresh); with false it is appended (the
    * next page).
    */
   @SuppressWarnings("unchecked")
   private void processarResultados(Post[] resultados, boolean novos){
	   
	     swipeFeed.setRefreshing(false);
		 // A null batch changes no posts but still refreshes the empty-state views below.
		 if (resultados!=null){
			 
			 if(listaPosts==null){
				 listaPosts = new ArrayList<Post>();
				 
					Post postCabe = new Post();
					postCabe.setTipoPost(TipoPostEnum.CABECALHO);
					listaPosts.add(postCabe);
			 }
			 
			 if(novos){
				 listaPosts.addAll(1, Arrays.asList(resultados));
			 }else{
				 listaPosts.addAll(Arrays.asList(resultados));		 
			 }

			 // The first batch creates the adapter, routes its clicks to this fragment and fills
			 // it in one full update.
			 if(mAdapter==null){
				 mAdapter = new PostAdapter(getActivity(), new ArrayList<Post>());
				 mAdapter.setCliquePostListener(this);
				 mRecyclerView.setAdapter(mAdapter);
				 mAdapter.setListaPosts(new ArrayList<>(listaPosts));				 
				 mAdapter.updateItems();
			 }else{
			 	 // Newer posts are animated in at the top and the view scrolls there; a further
			 	 // page replaces the adapter's whole list instead.
			 	 if(novos){
			 		 mAdapter.animateTo(new ArrayList<>(listaPosts));				 
			 		 mRecyclerView.scrollToPosition(0);
			 	 }else{
					 mAdapter.setListaPosts(new ArrayList<>(listaPosts));				 
					 mAdapter.updateItems();
			 	 }
			 }
			 
			 // An empty batch leaves carregando true, so scrolling requests no further pages.
			 // primeiro is the newest post, the one under the header.
			 if(resultados.length>0){
				 carregando = false; 
				 primeiro = listaPosts.get(1);
			 }
		 }
		 
		// Size 1 means only the header is present, so the empty message and the interests button
		// are shown.
		if(listaPosts==null || listaPosts.size()==1){
			lblFeedVazio.setVisibility(View.VISIBLE);
		    btnObterInteresses.setVisibility(View.VISIBLE);
		}else{
			lblFeedVazio.setVisibility(View.INVISIBLE);	
		 	btnObterInteresses.setVisibility(View.INVISIBLE);
		}
						
	     //Tour de experiencia
		 Usuario usuario = (Usuario)PurpleBag.getApplicationBag().getAttribute("usuario");	     
	     // The tour runs once: the flag is set on the bag user and reported to the server, so
	     // later calls skip it. It needs at least one real post in the list.
	     if(usuario.getFgViuExpFeed()==null && listaPosts!=null && listaPosts.size() > 1){

	     	usuario.setFgViuExpFeed(true);
	     	
	     	UsuarioTipoExp ete = new UsuarioTipoExp();
	     	ete.setIdUsuario(usuario.getId());
	     	ete.setTipoExpEnum(TipoExpEnum.FEED);
	     	new UsuarioService(this.getActivity()).atualizarExp(ete, null);
	       	
	 	  	new ShowcaseView.Builder(getActivity())
	 	  	.withMaterialShowcase()
	 	  		    .setStyle(R.style.CustomShowcaseTheme)
					.setContentTitle(R.string.este_eh_seu_feed)
					.setContentText(R.string.feed_exp)
					.hideOnTouchOutside()
					.build();
	 	  	
	 	}
   }

	@Override
	public void cliqueDetalhe(View view, int posicao) {
		
		// posicao indexes listaPosts with the header at 0 included, so the adapter's order has to
		// match this list.
		Post post = listaPosts.get(posicao);
		PurpleBag.getApplicationBag().setAttribute("post", post);
		startActivity(new Intent(getActivity(), DetalhePostActivity.class));
	}

	@Override
	public void cliqueUsuario(View view, int posicao) {
		
		Post post = listaPosts.get(posicao);
		
		// Only the creator's id and name are known from the post, so this partial Usuario is what
		// goes into the bag as pessoa.
		Usuario pessoa = new Usuario();
		pessoa.setId(post.getIdUsuarioCriador());
		pessoa.setNome(post.getNomeUsuarioCriador());
		PurpleBag.getApplicationBag().setAttribute("pessoa", pessoa);
		
		startActivity(new Intent(getActivity(), PessoaActivity.class));
	}
	
	@Override
	public void cliqueGrupo(View view, int posicao) {
		
		Post post = listaPosts.get(posicao);

		// The group id goes into the bag under idGrupo before the group screen opens.
		PurpleBag.getApplicationBag().setAttribute("idGrupo", post.getIdGrupo());
	    startActivity(new Intent(this.getActivity(), GrupoActivity.class));      
		
	}
 
}
