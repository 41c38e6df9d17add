/*
 * Shows a searchable list of users: a user's followers, the users someone follows, a group's
 * members or a chat's participants. The caller picks the list by putting a TipoListaPessoasEnum
 * under "tipoLista", plus the user, group or chat, in PurpleBag's application bag before starting
 * the screen. carregarLista reads and clears those values, sets the title and asks the matching
 * service for a Usuario array. Each response lands in listaPessoas, and processarPessoas copies it
 * into the adapter. Typing in the search view filters that full list by name, and tapping a row
 * hands that user to PessoaActivity.
 */
package com.cylatix.pessoa;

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

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cylatix.R;
import com.cylatix.application.App;
import com.cylatix.chat.Chat;
import com.cylatix.chat.ChatService;
import com.cylatix.grupo.Grupo;
import com.cylatix.grupo.GrupoService;
import com.cylatix.service.JsonContainer;
import com.cylatix.service.RestServiceListener;
import com.cylatix.usuario.Usuario;
import com.cylatix.util.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListaPessoasActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private PessoaAdapter mAdapter;
    /**
     * Full list from the latest response, never filtered, so clearing the query brings every user
     * back. It comes from Arrays.asList and is fixed-size, which is why the adapter only ever gets
     * a copy.
     */
    private List<Usuario> listaPessoas;
    /** The bag's hand-offs the screen was opened with, kept for its recreation. */
    private Map<String, Object> abertura;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lista_pessoas);

        //get the tracker
        App application = (App) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        //set the screen name
        mTracker.setScreenName("Lista de Pessoas");
        //send a screenview
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mRecyclerView = (RecyclerView)findViewById(R.id.recyclerPessoas);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The tapped user, from the list as the screen shows it, goes to
                        // PessoaActivity through the application bag rather than as an intent extra.
                        PurpleBag.getApplicationBag().setAttribute("pessoa", mAdapter.getListaPessoas().get(position));
                        startActivity(new Intent(ListaPessoasActivity.this, PessoaActivity.class) );
                    }
                })
        );

        // Runs on every creation, so after a rotation the fetch is repeated with the values kept
        // in abertura.
        carregarLista();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Kept across a configuration change and read back by
        // getLastCustomNonConfigurationInstance in carregarLista. The bag itself is cleared on
        // first read, so this map is then the only copy.
        return abertura;
    }

    @SuppressWarnings("unchecked")
    private void carregarLista() {

        // A screen recreated after a rotation is handed again what it was opened with.
        abertura = (Map<String, Object>) getLastCustomNonConfigurationInstance();
        // First opening: snapshot all four keys before the branches below clear them, including
        // keys this list type does not use.
        if (abertura == null) {
            abertura = new HashMap<String, Object>();
            for (String chave : new String[]{"tipoLista", "pessoa", "grupo", "chatPessoas"}) {
                abertura.put(chave, PurpleBag.getApplicationBag().getAttribute(chave));
            }
        } else {
            // Recreation: put the snapshot back so the reads below find the same values as on the
            // first opening.
            for (Map.Entry<String, Object> entrada : abertura.entrySet()) {
                PurpleBag.getApplicationBag().setAttribute(entrada.getKey(), entrada.getValue());
            }
        }

        TipoListaPessoasEnum tipoLista = (TipoListaPessoasEnum)PurpleBag.getApplicationBag().getAttribute("tipoLista");
        // Cleared once read, so the value serves this opening only; each branch below clears its
        // own key the same way.
        PurpleBag.getApplicationBag().setAttribute("tipoLista", null);

        // The caller must set tipoLista; a null here throws at equals.
        if(tipoLista.equals(TipoListaPessoasEnum.SEGUIDORES)) {

            Usuario pessoa = (Usuario) PurpleBag.getApplicationBag().getAttribute("pessoa");
            PurpleBag.getApplicationBag().setAttribute("pessoa", null);

            // The title is the string resource plus the first space-separated word of the name,
            // e.g. "Ana Maria Souza" adds "Ana"; a name with no space is used whole.
            String titulo = getResources().getString(R.string.seguidores_de) + " " + pessoa.getNome().split(" ")[0];
            this.setTitle(titulo);

            PessoaService pessoaService = new PessoaService(this);
            pessoaService.seguidores(pessoa.getId(), new RestServiceListener<Usuario[]>() {
                @Override
                public void processCallback(JsonContainer jsonContainer, Usuario[] dados) {

                    // A null array leaves listaPessoas and the shown rows as they were.
                    if(dados!=null) {
                        listaPessoas = Arrays.asList(dados);
                        processarPessoas();
                    }
                }
            });

        } else if(tipoLista.equals(TipoListaPessoasEnum.SEGUINDO)) {

            Usuario pessoa = (Usuario) PurpleBag.getApplicationBag().getAttribute("pessoa");
            PurpleBag.getApplicationBag().setAttribute("pessoa", null);

            String titulo = getResources().getString(R.string.seguidos_por) + " " + pessoa.getNome().split(" ")[0];
            this.setTitle(titulo);

            PessoaService pessoaService = new PessoaService(this);
            pessoaService.seguindo(pessoa.getId(), new RestServiceListener<Usuario[]>() {
                @Override
                public void processCallback(JsonContainer jsonContainer, Usuario[] dados) {

                    if(dados!=null) {
                        listaPessoas = Arrays.asList(dados);
                        processarPessoas();
                    }
                }
            });

        } else if(tipoLista.equals(TipoListaPessoasEnum.GRUPO)) {

            Grupo grupo = (Grupo) PurpleBag.getApplicationBag().getAttribute("grupo");
            PurpleBag.getApplicationBag().setAttribute("grupo", null);

            String titulo = getResources().getString(R.string.participantes_de) + " " + grupo.getNome();
            this.setTitle(titulo);

            //participantes
            GrupoService grupoService = new GrupoService(this);
            // Only page 1 of the members is requested; nothing here asks for later pages.
            grupoService.participantes(grupo.getId(), 1, new RestServiceListener<Usuario[]>() {
                @Override
                public void processCallback(JsonContainer jsonContainer, Usuario[] dados) {

                    if(dados!=null) {
                        listaPessoas = Arrays.asList(dados);
                        processarPessoas();
                    }
                }
            });

        } else if(tipoLista.equals(TipoListaPessoasEnum.CHAT)) {

            Chat chat = (Chat) PurpleBag.getApplicationBag().getAttribute("chatPessoas");
            PurpleBag.getApplicationBag().setAttribute("chatPessoas", null);

            String titulo = getResources().getString(R.string.participantes_de) + " " + chat.getNome();
            this.setTitle(titulo);

            //participantes
            ChatService chatService = new ChatService(this);
            chatService.listarParticipantes(chat.getId(), new RestServiceListener<Usuario[]>() {
                @Override
                public void processCallback(JsonContainer jsonContainer, Usuario[] dados) {

                    if(dados!=null) {
                        listaPessoas = Arrays.asList(dados);
                        processarPessoas();
                    }
                }
            });
        }
    }

    private void processarPessoas() {

        if (listaPessoas != null) {

            // A new ArrayList is needed because the adapter's add, remove and move steps change
            // its list in place, which the fixed-size Arrays.asList list would reject.
            List<Usuario> listAdapter = new ArrayList<>();
            listAdapter.addAll(listaPessoas);

            // The first response creates and attaches the adapter; later ones swap its list and
            // redraw all rows at once.
            if (mAdapter == null) {
                mAdapter = new PessoaAdapter(ListaPessoasActivity.this, listAdapter);
                mRecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.setListaPessoas(listAdapter);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_pessoas, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // The search item's action view is a support SearchView, and this activity receives its
        // text changes.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(this.getText(R.string.filtro).toString());
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {

        // the list may not have been loaded yet
        if (mAdapter == null) {
            return true;
        }

        // Filters from the full list rather than the shown rows, so deleting characters can bring
        // users back. animateTo then turns the shown rows into the result through single-item
        // removals, insertions and moves.
        final List<Usuario> filteredModelList = filter(listaPessoas, query);
        mAdapter.animateTo(filteredModelList);
        // Back to the top so the first match is visible after the rows change.
        mRecyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's own handling; filtering already
        // happened as the text changed.
        return false;
    }

    /**
     * Case-insensitive substring match on the name that keeps the input order: the query "ANA"
     * becomes "ana", keeps "Mariana Lima" because "mariana lima" contains it, and drops "Bruno
     * Costa".
     */
    private List<Usuario> filter(List<Usuario> models, String query) {

        query = query.toLowerCase();

        final List<Usuario> filteredModelList = new ArrayList<>();
        for (Usuario model : models) {
            final String text = model.getNome().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }
}
