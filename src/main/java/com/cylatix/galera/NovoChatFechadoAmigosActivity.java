/*
 * Lets the user pick people for a private group chat and then either create that chat or add the
 * people to an existing one. The Chat is read from the application-wide PurpleBag under
 * "novoChat". onCreate fills the list with the people the current user follows. Tapping a row
 * toggles it in the selection list, which survives later searches. Typing in the search view
 * starts a delayed server search through the buscar Runnable. The criar button writes the selected
 * ids into the Chat and calls ChatService.
 */
package com.cylatix.galera;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.Button;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cylatix.R;
import com.cylatix.application.App;
import com.cylatix.busca.BuscaPessoasAdapter;
import com.cylatix.busca.BuscaService;
import com.cylatix.busca.ResultadoBusca;
import com.cylatix.busca.TipoResultadoBuscaEnum;
import com.cylatix.chat.Chat;
import com.cylatix.chat.ChatActivity;
import com.cylatix.chat.ChatService;
import com.cylatix.pessoa.PessoaService;
import com.cylatix.service.JsonContainer;
import com.cylatix.service.RestServiceListener;
import com.cylatix.usuario.Usuario;
import com.cylatix.util.LollipopBitmapMemoryCacheParamsSupplier;
import com.cylatix.util.MensagemAlertDialog;
import com.cylatix.util.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NovoChatFechadoAmigosActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    private BuscaPessoasAdapter mAdapter;

    /**
     * Handler bound to the main thread that runs buscar; it is used to cancel and re-post pending
     * searches.
     */
    private Handler buscaDelay;
    /**
     * Latest query text that buscar reads; null means no search should run.
     */
    private String queryProv;

    /**
     * Rows shown by the adapter; onCreate hands this same list to the adapter and fills it with
     * the followed people.
     */
    private List<ResultadoBusca> listaResultados;
    /**
     * People the user has chosen; it is kept across searches and is the only source criar reads.
     */
    private List<ResultadoBusca> listaResultadosSelecionados;
    /**
     * Copy of the followed people, used to restore the list when the search field is cleared.
     */
    private List<ResultadoBusca> listaSeguindo;

    private Button btnCriar;

    /**
     * The Chat being built; it stays the same object read from the bag in onCreate.
     */
    private Chat chat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.novo_chat_fechado_amigos);

        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        // Fresco gets its bitmap memory-cache limits from LollipopBitmapMemoryCacheParamsSupplier,
        // which is given the ActivityManager.
        ImagePipelineConfig imagePipelineConfig =  ImagePipelineConfig.newBuilder(getApplicationContext())
                .setBitmapMemoryCacheParamsSupplier( new LollipopBitmapMemoryCacheParamsSupplier(activityManager))
                .build();

        Fresco.initialize(getApplicationContext(), imagePipelineConfig);

        App application = (App) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Convidar Pessoas");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        setTitle(getString(R.string.adicionar_pessoas));

        this.listaResultadosSelecionados = new ArrayList<ResultadoBusca>();
        this.listaSeguindo = new ArrayList<ResultadoBusca>();

        this.buscaDelay = new Handler();

        this.mRecyclerView = (RecyclerView) findViewById(R.id.recyclerConvidarPessoas);
        this.btnCriar = (Button) findViewById(R.id.btnCriar);

        this.btnCriar.setOnClickListener(criar);

        // Precondition: the bag must hold a Chat under "novoChat", or the getId call below fails.
        this.chat = (Chat) PurpleBag.getApplicationBag().getAttribute("novoChat");

        // A Chat that already has an id exists on the server, so the button is relabelled; criar
        // makes the same check to choose between adding people and creating the chat.
        if(this.chat.getId() != null){
            this.btnCriar.setText(getString(R.string.adicionar_pessoas));
        }

        this.mLayoutManager = new LinearLayoutManager(this);
        this.mRecyclerView.setLayoutManager(mLayoutManager);
        this.mRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        // Selection is tested with the list's contains and remove, so it depends
                        // on how ResultadoBusca defines equality. The row's selecionado flag is
                        // kept in step so the adapter can draw the selection.
                        ResultadoBusca resul = listaResultados.get(position);

                        if(!listaResultadosSelecionados.contains(resul)){
                            resul.setSelecionado(true);
                            listaResultadosSelecionados.add(resul);
                        }
                        else {
                            resul.setSelecionado(null);
                            listaResultadosSelecionados.remove(resul);
                        }

                        mAdapter.notifyDataSetChanged();
                    }
                })
        );

        this.listaResultados = new ArrayList<ResultadoBusca>();
        this.mAdapter = new BuscaPessoasAdapter(this, listaResultados);
        this.mRecyclerView.setAdapter(mAdapter);

        // Precondition: the logged-in Usuario must be in the bag under "usuario".
        Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
        PessoaService pessoaService = new PessoaService(this);
        // The followed people arrive asynchronously, so the list stays empty until this callback
        // runs.
        pessoaService.seguindo(usuario.getId(), new RestServiceListener<Usuario[]>() {
            @Override
            public void processCallback(JsonContainer resultado, Usuario[] dados) {
                // A null result leaves the list and listaSeguindo empty.
                if (dados != null) {
                    for(Usuario infoUsu : dados) {
                        ResultadoBusca resul = new ResultadoBusca();
                        resul.setId(infoUsu.getId());
                        resul.setTitulo(infoUsu.getNome());

                        resul.setTipoResultado(TipoResultadoBuscaEnum.PESSOA);
                        listaResultados.add(resul);
                    }

                    // Copied only after the loop, so listaSeguindo holds exactly the followed
                    // people fetched here.
                    listaSeguindo.addAll(listaResultados);

                    mAdapter.setListaResultados(listaResultados);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logs 'app activate' App Event.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Logs 'app deactivate' App Event.
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_convidar_chat, menu);

        MenuItem item = menu.findItem(R.id.action_search);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getText(R.string.procure_pessoas_cylatix).toString());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The search item is consumed here; its SearchView, wired in onCreateOptionsMenu, handles
        // the input.
        if (id == R.id.action_search) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * This is a field initializer, so it runs before onCreate and the listener is already non-null
     * when setOnClickListener is called.
     */
    private View.OnClickListener criar = new View.OnClickListener() {
        public void onClick(View v) {
            if (listaResultadosSelecionados != null && listaResultadosSelecionados.size() > 0) {

                // The user list is rebuilt from the current selection on each press, so ids from
                // an earlier press are dropped.
                chat.setUsuarios(new ArrayList<>());

                for(ResultadoBusca resultado : listaResultadosSelecionados){
                    chat.getUsuarios().add(resultado.getId());
                }

                if(chat.getId() == null) {

                    // The picture is optional: when the bag holds no "chatBitmap", null is passed
                    // to ChatService.
                    Bitmap bitmap = null;

                    if(PurpleBag.getApplicationBag().getAttribute("chatBitmap") != null) {
                        bitmap = (Bitmap) PurpleBag.getApplicationBag().getAttribute("chatBitmap");
                        // The bitmap is cleared from the bag once it has been taken, so a later
                        // chat does not reuse it.
                        PurpleBag.getApplicationBag().setAttribute("chatBitmap", null);
                    }

                    ChatService chatService = new ChatService(NovoChatFechadoAmigosActivity.this);
                    chatService.novoChatGrupoPrivado(bitmap, chat, new RestServiceListener<String>() {
                        @Override
                        public void processCallback(JsonContainer resultado, String idChat) {
                            // Once the chat is created, the draft is removed and the new id is
                            // stored under "idChat", where ChatActivity can pick it up.
                            PurpleBag.getApplicationBag().setAttribute("novoChat", null);
                            PurpleBag.getApplicationBag().setAttribute("idChat", idChat);
                            startActivity(new Intent(NovoChatFechadoAmigosActivity.this, ChatActivity.class));
                        }
                    });
                } else {
                    ChatService chatService = new ChatService(NovoChatFechadoAmigosActivity.this);
                    chatService.adicionarPessoasGrupoPrivado(chat, new RestServiceListener<String>() {
                        @Override
                        public void processCallback(JsonContainer resultado, String idChat) {
                            PurpleBag.getApplicationBag().setAttribute("novoChat", null);
                            // For an existing chat, the draft is removed and this screen closes
                            // instead of opening the chat.
                            finish();
                        }
                    });
                }
            }
            else{
                // With nothing selected, a validation dialog is shown and no request is sent.
                MensagemAlertDialog.criarMsgDialog(NovoChatFechadoAmigosActivity.this,
                        NovoChatFechadoAmigosActivity.this.getText(R.string.validacao).toString(),
                        NovoChatFechadoAmigosActivity.this.getText(R.string.selecione_pessoa).toString()).show();
            }
        }
    };

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit action to the SearchView's default handling; searching
        // runs only from onQueryTextChange.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Debounce: only queries longer than 2 characters search. Each keystroke cancels the
        // pending run and waits another 500 ms. Lengths 1 and 2 change nothing. An empty field
        // shows the followed people again.
        if(query.length() > 2) {
            queryProv = query;

            this.buscaDelay.removeCallbacks(buscar);
            this.buscaDelay.postDelayed(buscar, 500);
        }
        else if(query.length() == 0 ){
            // Clearing queryProv makes the buscar run posted below return without searching. The
            // list shown is rebuilt from a fresh copy of listaSeguindo, so listaSeguindo itself is
            // not handed to the adapter.
            queryProv = null;
            mAdapter.animateTo(new ArrayList<ResultadoBusca>(listaSeguindo));
            this.buscaDelay.removeCallbacks(buscar);
            this.buscaDelay.postDelayed(buscar, 0);
        }

        return true;
    }

    /**
     * Like criar, this is built as a field initializer before onCreate, so buscaDelay can post it
     * right away.
     */
    private Runnable buscar = new Runnable() {
        @Override
        public void run() {
            if(queryProv != null) {
                // Trimming happens only here, after the length check. For example, "ab " passes
                // the length test because it has 3 characters, but the search is sent as "ab".
                queryProv = queryProv.trim();

                BuscaService buscaService = new BuscaService(NovoChatFechadoAmigosActivity.this);
                buscaService.buscaPessoas(queryProv, new RestServiceListener<ResultadoBusca[]>() {
                    @Override
                    public void processCallback(JsonContainer resultado, ResultadoBusca[] dados) {

                        List<ResultadoBusca> lista = new ArrayList<ResultadoBusca>();
                        // A null result is treated as an empty array, so the list only shows the
                        // pinned selections.
                        lista.addAll(Arrays.asList(dados != null ? dados : new ResultadoBusca[0]));

                        // Selected people missing from the results are put at the top so they stay
                        // visible and can still be deselected. Each one is inserted at index 0:
                        // with selected [A, B] and neither in the results, the list becomes B, A,
                        // then the results.
                        for (ResultadoBusca resul : listaResultadosSelecionados) {
                            if (!lista.contains(resul)) {
                                lista.add(0, resul);
                            }
                        }

                        mAdapter.animateTo(lista);
                        // The list scrolls to the top so the pinned selections are in view after
                        // each search.
                        mRecyclerView.scrollToPosition(0);
                    }
                });
            }
        }
    };
}
