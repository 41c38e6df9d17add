/*
 * Lets the user pick people to invite into a group and send the invitations, or open Facebook's
 * app invite dialog for the group. onCreate records a screen view, takes the group from the
 * application bag and fills the list with the people the current user follows, fetched through
 * PessoaService. Tapping a row toggles the entry at that position of listaResultados in the
 * selection. Typing in the menu's SearchView schedules the buscar runnable on a Handler, whose
 * results replace the displayed list with the selected people kept on top. The send button turns
 * the selection into a ConviteGrupo for GrupoService.
 */
package com.cylatix.pessoa;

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
import android.widget.RelativeLayout;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cylatix.R;
import com.cylatix.application.App;
import com.cylatix.busca.BuscaPessoasAdapter;
import com.cylatix.busca.BuscaService;
import com.cylatix.busca.ResultadoBusca;
import com.cylatix.busca.TipoResultadoBuscaEnum;
import com.cylatix.grupo.ConviteGrupo;
import com.cylatix.grupo.Grupo;
import com.cylatix.grupo.GrupoService;
import com.cylatix.service.JsonContainer;
import com.cylatix.service.RestServiceListener;
import com.cylatix.usuario.Usuario;
import com.cylatix.util.MensagemAlertDialog;
import com.cylatix.util.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConvidarPessoasActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private RelativeLayout layoutFB;
    private Button btnConvidar;

    private Grupo grupo;

    private RecyclerView mRecyclerView;

    /**
     * People the user follows, kept so that clearing the search can bring them back; it holds the
     * same ResultadoBusca objects as the initial results.
     */
    private List<ResultadoBusca> listaSeguindo;

    /**
     * The list the adapter was created with and the one the row-click listener indexes by
     * position.
     */
    private List<ResultadoBusca> listaResultados;
    /**
     * Selected entries, in tap order; they feed the invitation and are put in front of search
     * results that lack them.
     */
    private List<ResultadoBusca> listaResultadosSelecionados;
    private BuscaPessoasAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Created in onCreate, so it posts to the main thread's looper and buscar runs on the main
     * thread.
     */
    private Handler buscaDelay;
    /**
     * The latest query waiting to be searched; null means buscar has nothing to do.
     */
    private String queryProv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.convidar_pessoas);

        App application = (App) getApplication();
        Tracker mTracker = application.getDefaultTracker();

        // Each creation of this screen sends one screen-view hit under this name to the analytics
        // tracker.
        mTracker.setScreenName("Convidar Pessoas");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The group is taken from the bag and then cleared, so it can be read only once. A screen
        // recreated after a rotation keeps its own.
        grupo = (Grupo) PurpleBag.getApplicationBag().getAttribute("grupo");
        PurpleBag.getApplicationBag().setAttribute("grupo", null);
        if (getLastCustomNonConfigurationInstance() != null) {
            grupo = (Grupo) getLastCustomNonConfigurationInstance();
        }

        layoutFB = (RelativeLayout) findViewById(R.id.layoutFB);
        layoutFB.setOnClickListener(convidarFB);

        btnConvidar = (Button) findViewById(R.id.btnConvidar);
        btnConvidar.setOnClickListener(enviar);

        listaResultadosSelecionados = new ArrayList<>();
        listaSeguindo = new ArrayList<>();

        buscaDelay = new Handler();

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerConvidarPessoas);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Membership is tested with contains and remove, so the toggle follows
                // ResultadoBusca's equals; deselecting sets the flag to null rather than false.
                ResultadoBusca resul = listaResultados.get(position);

                if (!listaResultadosSelecionados.contains(resul)) {
                    resul.setSelecionado(true);
                    listaResultadosSelecionados.add(resul);
                } else {
                    resul.setSelecionado(null);
                    listaResultadosSelecionados.remove(resul);
                }

                // All rows are redrawn so the changed selected flag shows.
                mAdapter.notifyDataSetChanged();
            }
        }));

        listaResultados = new ArrayList<>();

        mAdapter = new BuscaPessoasAdapter(this, listaResultados);
        mRecyclerView.setAdapter(mAdapter);

        Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
        PessoaService pessoaService = new PessoaService(this);
        // Each followed user becomes a PESSOA entry with id and name; if the call returns no
        // array, the list stays empty and nothing is redrawn.
        pessoaService.seguindo(usuario.getId(), new RestServiceListener<Usuario[]>() {
            @Override
            public void processCallback(JsonContainer resultado, Usuario[] dados) {
                if (dados != null) {
                    for (Usuario infoUsu : dados) {
                        ResultadoBusca resul = new ResultadoBusca();
                        resul.setId(infoUsu.getId());
                        resul.setTitulo(infoUsu.getNome());
                        resul.setTipoResultado(TipoResultadoBuscaEnum.PESSOA);
                        listaResultados.add(resul);
                    }

                    // listaSeguindo receives the same objects, so a selection made now is still
                    // marked when the followed list is restored.
                    listaSeguindo.addAll(listaResultados);

                    mAdapter.setListaResultados(listaResultados);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Only the group survives a configuration change; the lists and the selection are rebuilt by
     * onCreate.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return grupo;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Facebook app events are activated on resume and deactivated on pause, so the pair
        // brackets each visible period of the screen.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_convidar_pessoas, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getText(R.string.procure_pessoas_cylatix).toString());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The search item is consumed here; its text goes through the SearchView listener set in
        // onCreateOptionsMenu.
        return id == R.id.action_search ? true : super.onOptionsItemSelected(item);
    }

    private void enviarConvites() {
        // With nothing selected, a validation dialog asks the user to pick someone and the screen
        // stays open.
        if (listaResultadosSelecionados != null && listaResultadosSelecionados.size() > 0) {
            Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
            ConviteGrupo convite = new ConviteGrupo();
            convite.setIdUsuario(usuario.getId());
            convite.setIdUsuariosConvidados(new ArrayList<String>());
            convite.setIdGrupo(grupo.getId());

            for (ResultadoBusca resultado : listaResultadosSelecionados) {
                // Invited ids follow selection order; three selected people give a list of three
                // ids next to the inviter's id and the group id.
                convite.getIdUsuariosConvidados().add(resultado.getId());
            }

            GrupoService grupoService = new GrupoService(this);
            // The invitation is sent without a listener and the screen closes right away, whatever
            // the outcome.
            grupoService.convidarPessoas(convite, null);
            finish();
        } else {
            MensagemAlertDialog.criarMsgDialog(this, getText(R.string.validacao).toString(), getText(R.string.selecione_pessoa).toString()).show();
        }
    }

    private View.OnClickListener convidarFB = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String appLinkUrl = "https://fb.me/YOUR_APP_LINK_ID";
            GrupoService grupoService = new GrupoService(ConvidarPessoasActivity.this);
            // The invite preview uses the group's image URL from GrupoService.
            String previewImageUrl = grupoService.imagemGrupoUrl(grupo.getId());

            // If the app invite dialog cannot be shown, the tap does nothing.
            if (AppInviteDialog.canShow()) {
                AppInviteContent content = new AppInviteContent.Builder()
                        .setApplinkUrl(appLinkUrl)
                        .setPreviewImageUrl(previewImageUrl)
                        .build();
                AppInviteDialog.show(ConvidarPessoasActivity.this, content);
            }
        }
    };

    private View.OnClickListener enviar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            enviarConvites();
        }
    };


    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the SearchView's default handling; searching is driven
        // by text changes only.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {

        // Queries of three or more characters are searched 500 ms after the last change, and each
        // new change cancels the pending search. Lengths 1 and 2 are ignored. Clearing the field
        // shows the followed people again.
        if (query.length() > 2) {
            queryProv = query;
            buscaDelay.removeCallbacks(buscar);
            // Typing "ana" and then "anab" within 500 ms cancels the first post, so only "anab" is
            // searched; shortening "abc" to "ab" keeps the pending "abc" search scheduled.
            buscaDelay.postDelayed(buscar, 500);
        } else if (query.length() == 0) {
            queryProv = null;
            mAdapter.animateTo(new ArrayList<ResultadoBusca>(listaSeguindo));
            buscaDelay.removeCallbacks(buscar);
            // buscar runs with a null query here and does nothing, so this post only replaces any
            // pending search with a no-op.
            buscaDelay.postDelayed(buscar, 0);
        }

        return true;
    }

    private Runnable buscar = new Runnable() {
        @Override
        public void run() {
            if (queryProv != null) {
                // The length test ran before trimming, so "ab " passes it and is searched as "ab".
                queryProv = queryProv.trim();
                BuscaService service = new BuscaService(ConvidarPessoasActivity.this);
                service.buscaPessoas(queryProv, new RestServiceListener<ResultadoBusca[]>() {
                    @Override
                    public void processCallback(JsonContainer resultado, ResultadoBusca[] dados) {
                        List<ResultadoBusca> lista = new ArrayList<>();
                        // A null reply is treated as no results, leaving only the selected people.
                        lista.addAll(Arrays.asList(dados != null ? dados : new ResultadoBusca[0]));

                        for (ResultadoBusca resul : listaResultadosSelecionados) {
                            if (!lista.contains(resul)) {
                                // Each missing selected entry goes to index 0, so they end up
                                // before the results in reverse tap order: selecting A and then B
                                // gives B, A, then the results.
                                lista.add(0, resul);
                            }
                        }

                        mAdapter.animateTo(lista);
                        // The list is scrolled to the top so the selected people and the first
                        // results are visible.
                        mRecyclerView.scrollToPosition(0);
                    }
                });
            }
        }
    };

}
