/*
 * Shows one interest: its name and icon in a collapsing header, a follow/unfollow button, and a
 * paged feed of its posts loaded through InteresseService. The interest comes from the application
 * bag or from the retained instance after recreation. When neither has one, it is fetched by a key
 * taken from the intent's URI, and carregarTela then fills the header and starts carregarFeed.
 * Every feed response goes through processarResultados, which merges the posts into listaPosts and
 * gives a copy to the PostAdapter: scroll paging appends older pages, and pull-to-refresh prepends
 * posts newer than primeiro. The carregando flag blocks further paging until a non-empty page
 * arrives, and post, author and group taps hand their target to other screens through the
 * application bag.
 */
package com.cylatix.interesse;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cylatix.R;
import com.cylatix.application.App;
import com.cylatix.denuncia.DenunciaActivity;
import com.cylatix.denuncia.TipoDenunciaEnum;
import com.cylatix.grupo.GrupoActivity;
import com.cylatix.pessoa.PessoaActivity;
import com.cylatix.post.DetalhePostActivity;
import com.cylatix.post.NovoPostActivity;
import com.cylatix.post.Post;
import com.cylatix.post.PostAdapter;
import com.cylatix.post.PostAnimator;
import com.cylatix.service.JsonContainer;
import com.cylatix.service.RestServiceListener;
import com.cylatix.usuario.TipoExpEnum;
import com.cylatix.usuario.Usuario;
import com.cylatix.usuario.UsuarioService;
import com.cylatix.usuario.UsuarioTipoExp;
import com.cylatix.util.LollipopBitmapMemoryCacheParamsSupplier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements OnOffsetChangedListener so pull-to-refresh can be tied to the app bar's offset, and
 * CliquePostListener to receive taps from the post cards built by PostAdapter.
 */
@SuppressWarnings({"unused"})
public class InteresseActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener, PostAdapter.CliquePostListener {

    // The interest being shown; its chave is sent with every service call here, and it is looked
    // up in the cached user's interest list to set the follow state.
    private InteressePeso interesse;
    private TextView lblInteresse;
    private Button btnSeguir;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private PostAdapter mAdapter;
    // All posts received so far, with refresh results in front and older pages at the end; the
    // adapter always receives a copy, and tap positions index into this list.
    private List<Post> listaPosts;
    private SwipeRefreshLayout swipeFeed;
    private FloatingActionButton fab;
    private Post primeiro;
    private TextView lblFeedVazio;
    // Page number of the latest older-posts request; set to 1 in onCreate and incremented just
    // before each scroll-triggered load.
    private Integer pagina;
    // Set true by carregarFeed and cleared only by a non-empty response, so after an empty page
    // scrolling to the end stops requesting more.
    private boolean carregando;
    private AppBarLayout appBarLayout;
    private SimpleDraweeView imgIcone;

    // Pull-to-refresh asks only for posts newer than primeiro. Until a non-empty response has set
    // primeiro, there is no anchor, so no request is made and the spinner stops.
    private SwipeRefreshLayout.OnRefreshListener atualizarFeed = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (primeiro != null) {
                // The response is handed to processarResultados with novos=true, so these posts
                // are prepended and the list scrolls to the top.
                new InteresseService(InteresseActivity.this).feedInteresseNovos(interesse.getChave(), primeiro.getId(), new RestServiceListener<Post[]>() {
                    @Override
                    public void processCallback(JsonContainer resultado, Post[] posts) {
                        processarResultados(posts, true);
                    }
                });
            } else {
                swipeFeed.setRefreshing(false);
            }
        }
    };

    private View.OnClickListener novoPost = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(InteresseActivity.this, NovoPostActivity.class));
        }
    };

    // Follows the interest: it posts the link with no callback, switches the button to the
    // unfollow handler right away without waiting for the server, and adds the interest to the
    // cached user so that carregarTela sees it as followed.
    private View.OnClickListener seguir = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");

            UsuarioInteresse ui = new UsuarioInteresse();
            ui.setIdUsuario(usuario.getId());
            ui.setChaveInte(interesse.getChave());
            new InteresseService(InteresseActivity.this).adicionarInteresse(ui, null);
            btnSeguir.setText(getText(R.string.seguindo));
            btnSeguir.setOnClickListener(deixarDeSeguir);

            if (usuario.getIdUsuariosSeguindo() == null) {
                usuario.setIdUsuariosSeguindo(new ArrayList<String>());
            }
            // Creates the list on first use so the add below cannot hit null.
            if (usuario.getInteresses() == null) {
                usuario.setInteresses(new ArrayList<>());
            }
            usuario.getInteresses().add(interesse);
        }
    };

    // Unfollowing asks for confirmation first; both dialog buttons share one listener, and only
    // BUTTON_POSITIVE matches the switch, so the negative button just closes the dialog.
    private View.OnClickListener deixarDeSeguir = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogInterface.OnClickListener dialogConfirmaDeixarDeSeguir = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Any exception is printed and swallowed, and steps already done
                            // before it (the request, the button change) stay in place.
                            try {
                                Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
                                UsuarioInteresse ui = new UsuarioInteresse();
                                ui.setIdUsuario(usuario.getId());
                                ui.setChaveInte(interesse.getChave());
                                new InteresseService(InteresseActivity.this).removerInteresse(ui, null);
                                btnSeguir.setText(getText(R.string.seguir));
                                btnSeguir.setOnClickListener(seguir);
                                // Removal depends on how InteressePeso compares for equality
                                // within the user's list.
                                usuario.getInteresses().remove(interesse);
                                // Leaves a recarregarIntes flag in the application bag; nothing in
                                // this class reads it.
                                PurpleBag.getApplicationBag().setAttribute("recarregarIntes", true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(InteresseActivity.this);
            builder.setTitle(InteresseActivity.this.getText(R.string.confirmacao));
            builder.setMessage(InteresseActivity.this.getText(R.string.confirma_remove_interesse))
                    .setPositiveButton(InteresseActivity.this.getText(R.string.sim), dialogConfirmaDeixarDeSeguir)
                    .setNegativeButton(InteresseActivity.this.getText(R.string.nao), dialogConfirmaDeixarDeSeguir).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interesse);

        // Builds a Fresco pipeline whose bitmap memory cache sizes come from
        // LollipopBitmapMemoryCacheParamsSupplier, which is given the ActivityManager, and
        // initializes Fresco on the application context.
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ImagePipelineConfig imagePipelineConfig = ImagePipelineConfig.newBuilder(getApplicationContext())
                .setBitmapMemoryCacheParamsSupplier(new LollipopBitmapMemoryCacheParamsSupplier(activityManager))
                .build();
        Fresco.initialize(getApplicationContext(), imagePipelineConfig);

        // Obtain the shared Tracker instance.
        App application = (App) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Interesse");
        // Sent on every onCreate, so a recreated screen counts as another view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        btnSeguir = (Button) findViewById(R.id.btnSeguir);
        // Starts in the follow state; carregarTela switches it to unfollow when the cached user
        // already has this interest.
        btnSeguir.setOnClickListener(seguir);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerFeed);
        lblInteresse = (TextView) findViewById(R.id.lblInteresse);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        swipeFeed = (SwipeRefreshLayout) findViewById(R.id.swipeFeed);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // The interest is handed over through the application bag and cleared at once; a screen
        // recreated after a rotation keeps its own. A later opening without it takes the link
        // branch below.
        interesse = (InteressePeso) PurpleBag.getApplicationBag().getAttribute("interesse");
        PurpleBag.getApplicationBag().setAttribute("interesse", null);
        if (getLastCustomNonConfigurationInstance() != null) {
            interesse = (InteressePeso) getLastCustomNonConfigurationInstance();
        }

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new PostAnimator());
        // Loads the next page once the last item is visible. Example: 3 visible children starting
        // at position 7 of 10 items gives 3 + 7 >= 10, so pagina becomes 2 and carregarFeed runs;
        // carregando then stops repeat requests until a response clears it.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastVisiblesItems = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();

                if (!carregando) {
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        pagina++;
                        carregarFeed();
                    }
                }
            }
        });

        swipeFeed.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        swipeFeed.setOnRefreshListener(atualizarFeed);

        // Paging starts at page 1; the first request comes from carregarTela, not from the scroll
        // listener.
        pagina = 1;
        // Sets a carregarFeed flag in the application bag; nothing in this class reads it.
        PurpleBag.getApplicationBag().setAttribute("carregarFeed", true);
        fab.setOnClickListener(novoPost);

        // Aberto por link: a chave do interesse vem da URI do intent
        if (interesse == null) {
            String inte = getIntent().getData().toString().split("//")[1].replace("!", "");

            new InteresseService(this).carregarInteresse(inte.replaceAll("_", " "), new RestServiceListener<Interesse>() {
                @Override
                public void processCallback(JsonContainer resultado, Interesse inteBase) {
                    // Builds an InteressePeso from the fetched Interesse, falling back to the key
                    // as the display name when there is no name. Until this callback runs,
                    // interesse stays null and the screen stays empty.
                    interesse = new InteressePeso();
                    interesse.setChave(inteBase.getChave());
                    interesse.setNome(inteBase.getNome() != null ? inteBase.getNome() : inteBase.getChave());
                    carregarTela();
                }
            });
        }
        else {
            carregarTela();
        }

        // Shows the interest tutorial when the cached user has no flag yet. The flag is set
        // locally, the server is told through atualizarExp with no callback, and then the showcase
        // overlay is built.
        Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
        if (usuario.getFgViuExpInteresse() == null) {
            usuario.setFgViuExpInteresse(true);
            UsuarioTipoExp ete = new UsuarioTipoExp();
            ete.setIdUsuario(usuario.getId());
            ete.setTipoExpEnum(TipoExpEnum.INTERESSE);
            new UsuarioService(this).atualizarExp(ete, null);

            new ShowcaseView.Builder(this)
                    .withMaterialShowcase()
                    .setStyle(R.style.CustomShowcaseTheme)
                    .setContentTitle(R.string.interesse_exp_titulo)
                    .setContentText(R.string.interesse_exp)
                    .hideOnTouchOutside()
                    .build();
        }
    }

    // Keeps the interest across configuration changes, and onCreate reads it back; while a link
    // lookup is still pending, this returns null.
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return interesse;
    }

    // Requires interesse to be set. It puts the name in the label and the collapsing title,
    // installs the toolbar, picks the follow state from the cached user, loads the icon and
    // requests the first feed page.
    private void carregarTela() {
        lblInteresse.setText(interesse.getNome());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        CollapsingToolbarLayout toolBarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        toolBarLayout.setTitle(interesse.getNome());

        Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
        if (usuario.getInteresses() != null && usuario.getInteresses().contains(interesse)) {
            btnSeguir.setText(getText(R.string.seguindo));
            btnSeguir.setOnClickListener(deixarDeSeguir);
        }

        imgIcone = (SimpleDraweeView) findViewById(R.id.imgIcone);
        new InteresseService(this).iconeInteresse(imgIcone, interesse.getChave());
        carregarFeed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_interesse, menu);
        return true;
    }

    // The report item hands the report type and the interest key to DenunciaActivity through the
    // application bag; every other item goes to the default handling.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        if (item.getItemId() == R.id.denunciar) {
            PurpleBag.getApplicationBag().setAttribute("tipoDenuncia", TipoDenunciaEnum.INTERESSE);
            PurpleBag.getApplicationBag().setAttribute("idItemDenuncia", interesse.getChave());
            startActivity(new Intent(InteresseActivity.this, DenunciaActivity.class));
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    // Registers again the offset listener that onPause removed. When another screen has flagged a
    // changed post and given its index, only that item is redrawn and both flags are cleared; with
    // the flag but no index, nothing is redrawn or cleared.
    @Override
    public void onResume() {
        super.onResume();
        appBarLayout.addOnOffsetChangedListener(this);

        if (mAdapter != null && PurpleBag.getApplicationBag().getAttribute("atualizarPosts") != null) {
            if (PurpleBag.getApplicationBag().getAttribute("indicePost") != null) {
                Integer posicao = (Integer) PurpleBag.getApplicationBag().getAttribute("indicePost");
                mAdapter.notifyItemChanged(posicao);
                PurpleBag.getApplicationBag().setAttribute("atualizarPosts", null);
                PurpleBag.getApplicationBag().setAttribute("indicePost", null);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        appBarLayout.removeOnOffsetChangedListener(this);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Pull-to-refresh is enabled only while the app bar is fully expanded (offset 0); any
        // collapse disables it.
        swipeFeed.setEnabled(verticalOffset == 0);
    }

    // Requests page pagina of the interest's feed with novos=false; carregando blocks the scroll
    // listener until processarResultados sees a non-empty page.
    private void carregarFeed() {
        carregando = true;
        new InteresseService(InteresseActivity.this).feedInteresse(interesse.getChave(), pagina, new RestServiceListener<Post[]>() {
            @Override
            public void processCallback(JsonContainer resultado, Post[] posts) {
                processarResultados(posts, false);
            }
        });
    }

    // Handles paging (novos false) and refresh (novos true). It always stops the spinner. A null
    // array leaves everything else as it was, including carregando. Otherwise the posts join
    // listaPosts. The first response creates the adapter; later refreshes animate the adapter to a
    // copy and scroll to the top, and later pages replace its list and redraw everything.
    private void processarResultados(Post[] posts, boolean novos) {
        swipeFeed.setRefreshing(false);
        if (posts != null) {
            if (listaPosts == null) {
                listaPosts = new ArrayList<>();
            }

            if (novos) {
                // Refresh results go in front: listaPosts [C, B] plus a response [E, D] gives [E,
                // D, C, B].
                listaPosts.addAll(0, Arrays.asList(posts));
            } else {
                listaPosts.addAll(Arrays.asList(posts));
            }

            if (mAdapter == null) {
                mAdapter = new PostAdapter(InteresseActivity.this, new ArrayList<>(listaPosts));
                mAdapter.setCliquePostListener(InteresseActivity.this);
                mRecyclerView.setAdapter(mAdapter);
            }
            else {
                if (novos) {
                    mAdapter.animateTo(new ArrayList<>(listaPosts));
                    mRecyclerView.scrollToPosition(0);
                }
                else {
                    mAdapter.setListaPosts(new ArrayList<>(listaPosts));
                    mAdapter.notifyDataSetChanged();
                }
            }

            // Only a non-empty response re-enables paging and sets primeiro, the newest post, the
            // anchor onRefresh uses.
            if (posts.length > 0) {
                carregando = false;
                primeiro = listaPosts.get(0);
            }
        }
    }

    // The position indexes listaPosts, which is in the same order as the copy held by the adapter;
    // the chosen post is passed on through the application bag.
    @Override
    public void cliqueDetalhe(View view, int posicao) {
        Post post = listaPosts.get(posicao);
        PurpleBag.getApplicationBag().setAttribute("post", post);
        startActivity(new Intent(this, DetalhePostActivity.class));
    }

    // Opens the author's profile with a Usuario that carries only the id and name copied from the
    // post.
    @Override
    public void cliqueUsuario(View view, int posicao) {
        Post post = listaPosts.get(posicao);
        Usuario pessoa = new Usuario();
        pessoa.setId(post.getIdUsuarioCriador());
        pessoa.setNome(post.getNomeUsuarioCriador());
        PurpleBag.getApplicationBag().setAttribute("pessoa", pessoa);
        startActivity(new Intent(this, PessoaActivity.class));
    }

    // Passes only the post's group id to GrupoActivity through the application bag.
    @Override
    public void cliqueGrupo(View view, int posicao) {
        Post post = listaPosts.get(posicao);
        PurpleBag.getApplicationBag().setAttribute("idGrupo", post.getIdGrupo());
        startActivity(new Intent(this, GrupoActivity.class));
    }
}
