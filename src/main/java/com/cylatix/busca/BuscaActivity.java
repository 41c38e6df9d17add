package com.cylatix.busca;

import android.app.ActivityManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.cylatix.grupo.Grupo;
import com.cylatix.grupo.GrupoActivity;
import com.cylatix.grupo.GrupoService;
import com.cylatix.interesse.InteresseActivity;
import com.cylatix.interesse.InteressePeso;
import com.cylatix.pessoa.PessoaActivity;
import com.cylatix.service.JsonContainer;
import com.cylatix.service.RestServiceListener;
import com.cylatix.usuario.Usuario;
import com.cylatix.util.LollipopBitmapMemoryCacheParamsSupplier;
import com.cylatix.util.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BuscaActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

	private List<ResultadoBusca> listaResultados;
	private RecyclerView mRecyclerView;
	private BuscaAdapter mAdapter;
	private RecyclerView.LayoutManager mLayoutManager;
	private Handler buscaDelay;
	private String queryProv;

	@SuppressWarnings({ "deprecation", "unused" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.busca);

		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Fresco is initialized here, with the custom bitmap cache supplier, before any result
		// card binds a drawee view.
		ImagePipelineConfig imagePipelineConfig = ImagePipelineConfig.newBuilder(getApplicationContext()).setBitmapMemoryCacheParamsSupplier(new LollipopBitmapMemoryCacheParamsSupplier(activityManager)).build();
		Fresco.initialize(getApplicationContext(), imagePipelineConfig);

		// Obtain the shared Tracker instance.
		App application = (App) getApplication();
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName("Busca");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		buscaDelay = new Handler();

		this.mRecyclerView = (RecyclerView) findViewById(R.id.recyclerBusca);
		this.mLayoutManager = new LinearLayoutManager(this);
		this.mRecyclerView.setLayoutManager(mLayoutManager);

		// Adiciona o click
		this.mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				ResultadoBusca resultado = mAdapter.getListaResultados().get(position);
				if (resultado.getTipoResultado().equals(TipoResultadoBuscaEnum.GRUPO)) {
					Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
					// Groups are fetched from the service first. GrupoActivity starts only in the
					// callback, after "grupo" has been stored.
					new GrupoService(BuscaActivity.this).carregarGrupo(resultado.getId(), usuario.getId(), new RestServiceListener<Grupo>() {
						@Override
						public void processCallback(JsonContainer resultado, Grupo grupo) {
							PurpleBag.getApplicationBag().setAttribute("grupo", grupo);
							startActivity(new Intent(BuscaActivity.this, GrupoActivity.class));
						}
					});
				} else if (resultado.getTipoResultado().equals(TipoResultadoBuscaEnum.INTERESSE)) {
					// Interests and people are built locally from the result's id and title only,
					// with no request.
					InteressePeso interesse = new InteressePeso();
					interesse.setChave(resultado.getId());
					interesse.setNome(resultado.getTitulo());
					PurpleBag.getApplicationBag().setAttribute("interesse", interesse);
					startActivity(new Intent(BuscaActivity.this, InteresseActivity.class));
				} else if (resultado.getTipoResultado().equals(TipoResultadoBuscaEnum.PESSOA)) {
					Usuario pessoa = new Usuario();
					pessoa.setId(resultado.getId());
					pessoa.setNome(resultado.getTitulo());
					PurpleBag.getApplicationBag().setAttribute("pessoa", pessoa);
					startActivity(new Intent(BuscaActivity.this, PessoaActivity.class));
				}
			}
		}));

		// Adiciona os itens
		this.listaResultados = new ArrayList<ResultadoBusca>();
		this.mAdapter = new BuscaAdapter(this, listaResultados);
		this.mRecyclerView.setAdapter(mAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_busca, menu);
		// Pega o searchView e aciona o campo de texto
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setQueryHint(getText(R.string.busca_hint).toString());
		searchView.requestFocus();
		searchView.onActionViewExpanded();
		// Coloca o menu expandido
		MenuItem searchMenuItem = menu.getItem(0);
		searchMenuItem.expandActionView();
		searchView.setOnQueryTextListener(this);
		// Adiciona o listener de click
		searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			// caso seja clicado no X do searchView a activity é fechada
			@Override
			public void onViewDetachedFromWindow(View arg0) {
				finish();
			}

			@Override
			public void onViewAttachedToWindow(View arg0) {
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_search) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit to the SearchView's default handling.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// Texts of 1 or 2 characters only cancel the pending search; an empty text also clears the
		// results. From 3 characters on, each change cancels the pending search and schedules a new
		// one 500 ms later, so only the last keystroke in a burst triggers a request.
		if (query.length() > 2) {
			queryProv = query;
			// Cancela a chamada
			buscaDelay.removeCallbacks(buscar);
			// Inicia a chamada depois de 500 ms
			buscaDelay.postDelayed(buscar, 500);
		} else if (query.length() == 0) {
			queryProv = null;
			mAdapter.animateTo(new ArrayList<ResultadoBusca>());
			// Cancela a chamada
			buscaDelay.removeCallbacks(buscar);
			// Inicia a chamada depois de 0 ms
			buscaDelay.postDelayed(buscar, 0);
		} else {
			buscaDelay.removeCallbacks(buscar);
		}
		return true;
	}

	// Efetua a busca (post delay)
	private Runnable buscar = new Runnable() {
		@Override
		public void run() {
			// queryProv stays null until the first query of 3 or more characters, so nothing runs
			// before then.
			if (queryProv != null) {
				// The trimmed text is stored back and then sent.
				queryProv = queryProv.trim();
				new BuscaService(BuscaActivity.this).busca(queryProv, new RestServiceListener<ResultadoBusca[]>() {
					@Override
					public void processCallback(JsonContainer resultado, ResultadoBusca[] dados) {
						// animateTo merges the new results into the list already shown. Scrolling
						// to 0 puts the top results in view.
						mAdapter.animateTo(Arrays.asList(dados != null ? dados : new ResultadoBusca[0]));
						mRecyclerView.scrollToPosition(0);
					}
				});
			}
		}
	};
}
