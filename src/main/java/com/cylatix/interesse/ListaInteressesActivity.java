/*
 * Lists the interests of a chosen person, fetched from the server, with a search box that filters
 * them by name and a tap that opens InteresseActivity. onCreate sets up image loading and
 * analytics and takes the person from the bag, or from the instance kept across a configuration
 * change. It titles the screen with their first name, then requests their interests through
 * UsuarioService. The callback sorts the result into listaInteresses, and processarInteresses
 * gives the adapter a copy. listaInteresses stays the full list: search changes only what the
 * adapter shows, while onResume can replace the list with the logged-in user's own.
 */
package com.cylatix.interesse;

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
import com.cylatix.service.JsonContainer;
import com.cylatix.service.RestServiceListener;
import com.cylatix.usuario.Usuario;
import com.cylatix.usuario.UsuarioService;
import com.cylatix.util.LollipopBitmapMemoryCacheParamsSupplier;
import com.cylatix.util.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ListaInteressesActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private InteresseAdapter mAdapter;
    /**
     * The full list that filter reads from: the sorted server result, or the user's own list after
     * onResume.
     */
    private List<InteressePeso> listaInteresses;
    /**
     * Returned by onRetainCustomNonConfigurationInstance, so the same person is shown after the
     * activity is recreated.
     */
    private Usuario pessoa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_interesses);

        // The bitmap memory cache size comes from the ActivityManager. Fresco is initialized on
        // the application context so the pipeline is not bound to this activity.
        ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this.getApplicationContext())
                .setBitmapMemoryCacheParamsSupplier(
                        new LollipopBitmapMemoryCacheParamsSupplier(manager)).build();
        Fresco.initialize(this.getApplicationContext(), config);

        App application = (App) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        // One screen-view hit per onCreate, so a rotation sends another.
        mTracker.setScreenName("Lista de Interesses");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        this.mRecyclerView = (RecyclerView) this.findViewById(R.id.recyclerIntes);
        this.mLayoutManager = new LinearLayoutManager(this);
        this.mRecyclerView.setLayoutManager(this.mLayoutManager);

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            public void onItemClick(View view, int position) {
                PurpleBag.getApplicationBag().setAttribute("interesse", mAdapter.getListaInteresses().get(position));
                Intent intent = new Intent(ListaInteressesActivity.this, InteresseActivity.class);
                ListaInteressesActivity.this.startActivity(intent);
            }
        }));
        // "pessoa" is read once and cleared at once, so the value is single-use: a later screen
        // opening will not see the same person. A screen recreated after a rotation keeps its own.
        pessoa = (Usuario) PurpleBag.getApplicationBag().getAttribute("pessoa");
        PurpleBag.getApplicationBag().setAttribute("pessoa", null);
        // After a rotation the bag value is already null, so the retained instance is the only
        // source of the person.
        if (getLastCustomNonConfigurationInstance() != null) {
            pessoa = (Usuario) getLastCustomNonConfigurationInstance();
        }
        if(pessoa != null) {
            // Only the first space-separated word of the name is used. For "Ana Maria Souza" the
            // title becomes the interesses_de text followed by " Ana".
            String titulo = this.getResources().getString(R.string.interesses_de) + " " + pessoa.getNome().split(" ")[0];
            this.setTitle(titulo);
        }
        // onCreate runs again after a rotation, so the request is sent again and its callback
        // replaces listaInteresses.
        new UsuarioService(this).interesses(pessoa.getId(), new RestServiceListener<InteressePeso[]>() {

            @Override
            public void processCallback(JsonContainer resultado, InteressePeso[] interessePesos) {
                // The array is copied into an ArrayList so the field is an ordinary resizable list
                // that can be sorted in place.
                ListaInteressesActivity.this.listaInteresses = new ArrayList<InteressePeso>(Arrays.asList(interessePesos));
                if (ListaInteressesActivity.this.listaInteresses != null) {
                    Collections.sort(ListaInteressesActivity.this.listaInteresses, new InteresseComparator());
                }
                ListaInteressesActivity.this.processarInteresses();
            }
        });
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return pessoa;
    }

    private void processarInteresses() {
        if(ListaInteressesActivity.this.listaInteresses != null) {
            if(this.mAdapter == null) {
                // The adapter gets its own copy, so listaInteresses stays the complete list that
                // search filters from.
                this.mAdapter = new InteresseAdapter(this, new ArrayList<InteressePeso>(this.listaInteresses));
                this.mRecyclerView.setAdapter(this.mAdapter);
            } else {
                // Once the adapter exists, it animates from its current rows to a fresh copy of
                // the full list.
                this.mAdapter.animateTo(new ArrayList<InteressePeso>(this.listaInteresses));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // When "recarregarIntes" is set and the list is the logged-in user's own, it is replaced
        // with the user's interests. The flag is cleared so this runs once per setting.
        Usuario usuario = (Usuario)PurpleBag.getApplicationBag().getAttribute("usuario");
        // The ids are compared so the reload only happens when the list on screen belongs to the
        // logged-in user.
        if(PurpleBag.getApplicationBag().getAttribute("recarregarIntes") != null && usuario.getId().equals(pessoa.getId())) {
            // The user's list is assigned directly, not copied or re-sorted here;
            // processarInteresses then copies it for the adapter.
            this.listaInteresses = usuario.getInteresses();
            PurpleBag.getApplicationBag().setAttribute("recarregarIntes", null);
            processarInteresses();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_interesses, menu);

        final MenuItem item = menu.findItem(R.id.action_search);
        // MenuItemCompat gets the action view from the support menu item declared in
        // menu_interesses.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(this.getText(R.string.busque_interesse).toString());
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Matches are taken from the complete list, not from what is shown now, so deleting
        // characters brings earlier rows back. Scrolling to 0 keeps the first match visible.
        // Before the interests arrive there is nothing to filter.
        if (this.mAdapter == null) {
            return true;
        }
        final List<InteressePeso> filteredModelList = filter(this.listaInteresses, newText);
        this.mAdapter.animateTo(filteredModelList);
        this.mRecyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens on each text change.
        return false;
    }

    /**
     * Builds a new list of the models whose lower-cased name contains the lower-cased query,
     * keeping their order. Items with a null name are always dropped, and an empty query keeps
     * every named item. For example, "Fut" becomes "fut" and matches "Futebol" and "Futsal" but
     * not "Vôlei". Lower-casing uses the default locale.
     */
    private List<InteressePeso> filter(List<InteressePeso> models, String query) {
        query = query.toLowerCase();

        final List<InteressePeso> filteredModelList = new ArrayList<>();
        for (InteressePeso model : models) {
            if(model.getNome() != null) {
                final String text = model.getNome().toLowerCase();
                if (text.contains(query)) {
                    filteredModelList.add(model);
                }
            }
        }
        return filteredModelList;
    }
}
