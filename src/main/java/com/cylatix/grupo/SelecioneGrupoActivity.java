/*
 * Lets the user pick a group from a searchable list and hands the choice back through the shared
 * PurpleBag before closing. onCreate sets up Fresco, analytics and the RecyclerView, then
 * carregarGrupos asks GrupoService for the user's active groups. processarResultados puts a public
 * entry first and gives the adapter a copy of that full list. Typing filters the full list and
 * animates the adapter toward the result, while a tap reads the adapter's current list so the
 * position matches the visible row.
 */
package com.cylatix.grupo;

import android.app.ActivityManager;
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
import com.cylatix.service.JsonContainer;
import com.cylatix.service.RestServiceListener;
import com.cylatix.usuario.Usuario;
import com.cylatix.util.LollipopBitmapMemoryCacheParamsSupplier;
import com.cylatix.util.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelecioneGrupoActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

	private RecyclerView mRecyclerView;
	private RecyclerView.LayoutManager mLayoutManager;
	private SelecioneGrupoAdapter mAdapter;
	/**
	 * Full unfiltered list with the public entry first; the adapter holds a separate copy, so its
	 * filtering edits never touch this source.
	 */
	private List<Grupo> listaGrupos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selecione_grupo);

		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Fresco is set up here so SimpleDraweeView rows in the adapter can load group images,
		// with memory cache sizes from LollipopBitmapMemoryCacheParamsSupplier using the
		// ActivityManager.
		ImagePipelineConfig imagePipelineConfig = ImagePipelineConfig.newBuilder(getApplicationContext())
				.setBitmapMemoryCacheParamsSupplier(
						new LollipopBitmapMemoryCacheParamsSupplier(activityManager))
				.build();
		Fresco.initialize(getApplicationContext(), imagePipelineConfig);

		// Obtain the shared Tracker instance.
		App application = (App) getApplication();
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName("Selecione Grupo");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerGrupos);
		mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Reads the adapter's list, not listaGrupos, because after filtering the row index
				// refers to the filtered list: with [Público, A, B] filtered to [B], position 0
				// gives B.
				Grupo grupoSel = mAdapter.getListaGrupos().get(position);
				PurpleBag.getApplicationBag().setAttribute("grupoSelecionado", grupoSel);
				SelecioneGrupoActivity.this.finish();
			}
		}));
		PurpleBag.getApplicationBag().setAttribute("carregarFeedGrupo", true);

		this.carregarGrupos();
	}

	private void carregarGrupos() {
		// Expects a Usuario already stored under "usuario", since its id is read at once; the
		// groups arrive later through the listener callback.
		Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
		GrupoService service = new GrupoService(this);

		service.listarAtivosPorUsuario(usuario.getId(), new RestServiceListener<Grupo[]>() {
			@Override
			public void processCallback(JsonContainer jsonResultado, Grupo[] resultado) {
				processarResultados(resultado);
			}
		});
	}

	private void processarResultados(Grupo[] resultados) {
		// A null result changes nothing. Otherwise the public entry, with only its name set, goes
		// before the server's groups: three groups give four rows, with the public one at position
		// 0.
		if(resultados != null) {
			if(listaGrupos == null) {
				listaGrupos = new ArrayList<Grupo>();
			}

			Grupo grupoAmigos = new Grupo();
			grupoAmigos.setNome(this.getString(R.string.publico));
			listaGrupos.add(grupoAmigos);
			listaGrupos.addAll(Arrays.asList(resultados));

			List<Grupo> listAdapter = new ArrayList<>();
			listAdapter.addAll(this.listaGrupos);
			// The first load creates and attaches the adapter; later loads swap the list in and
			// call notifyDataSetChanged, because setListaGrupos does not notify on its own.
			if(mAdapter == null) {
				mAdapter = new SelecioneGrupoAdapter(this, listAdapter);
				mRecyclerView.setAdapter(mAdapter);
			} else {
				mAdapter.setListaGrupos(listAdapter);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_selecione_grupo, menu);

		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setOnQueryTextListener(this);
		searchView.setQueryHint(getText(R.string.busque_grupo).toString());

		return true;
	}

	/**
	 * Busca
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		// Groups not loaded yet
		if(mAdapter == null) {
			return true;
		}
		// Always filters from the full list, so deleting characters brings rows back; scrolling to
		// 0 keeps the top match visible.
		final List<Grupo> filteredModelList = filter(listaGrupos, newText);
		mAdapter.animateTo(filteredModelList);
		mRecyclerView.scrollToPosition(0);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit to the SearchView's default handling; filtering already
		// happens as the text changes.
		return false;
	}

	private List<Grupo> filter(List<Grupo> models, String query) {
		// Case-insensitive substring match: "fam" matches "Família", and an empty query matches
		// every non-null group; null entries are skipped.
		query = query.toLowerCase();

		final List<Grupo> filteredModelList = new ArrayList<>();
		for (Grupo model : models) {
			if(model != null) {
				final String text = model.getNome().toLowerCase();
				if (text.contains(query)) {
					filteredModelList.add(model);
				}
			}
		}
		return filteredModelList;
	}

}
