/*
 * Shows one user's profile page: name, avatar, up to five interest icons, up to five avatars of
 * the people they follow and who follow them, and a paged feed of their posts. The user to show
 * arrives through the app-wide PurpleBag under "pessoa", and the logged-in user is read from it
 * under "usuario". onCreate wires the views, draws the name from the handed-in user, then asks
 * PessoaService for the full record and fills the rest in its callback. Posts arrive page by page
 * through carregarFeed and, on pull-to-refresh, through atualizarFeed; both feed into
 * processarResultados, which keeps listaPosts, primeiro and carregando in step with the adapter.
 * Click handlers store their arguments in PurpleBag before starting the next screen.
 */
package com.cylatix.pessoa;

import android.app.ActivityManager;
import android.app.AlertDialog;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cylatix.R;
import com.cylatix.application.App;
import com.cylatix.chat.ChatActivity;
import com.cylatix.chat.ChatService;
import com.cylatix.grupo.GrupoActivity;
import com.cylatix.interesse.InteresseComparator;
import com.cylatix.interesse.InteresseService;
import com.cylatix.interesse.ListaInteressesActivity;
import com.cylatix.post.DetalhePostActivity;
import com.cylatix.post.NovoPostActivity;
import com.cylatix.post.Post;
import com.cylatix.post.PostAdapter;
import com.cylatix.post.PostAnimator;
import com.cylatix.service.JsonContainer;
import com.cylatix.service.RestServiceListener;
import com.cylatix.usuario.Usuario;
import com.cylatix.usuario.UsuarioActivity;
import com.cylatix.usuario.UsuarioSeguidor;
import com.cylatix.usuario.UsuarioService;
import com.cylatix.util.LollipopBitmapMemoryCacheParamsSupplier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Listens to the app bar offset so pull-to-refresh works only while the header is fully expanded,
 * and to post clicks from PostAdapter.
 */
public class PessoaActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener, PostAdapter.CliquePostListener {

    // widgets
    private SimpleDraweeView imgIcone;
    /**
     * Slots 1 to 5 of each row are filled in order from the first five ids or interests returned
     * by the server.
     */
    private SimpleDraweeView imgInteresse1;
    private SimpleDraweeView imgInteresse2;
    private SimpleDraweeView imgInteresse3;
    private SimpleDraweeView imgInteresse4;
    private SimpleDraweeView imgInteresse5;
    private SimpleDraweeView imgSeguindo1;
    private SimpleDraweeView imgSeguindo2;
    private SimpleDraweeView imgSeguindo3;
    private SimpleDraweeView imgSeguindo4;
    private SimpleDraweeView imgSeguindo5;
    private SimpleDraweeView imgSeguidor1;
    private SimpleDraweeView imgSeguidor2;
    private SimpleDraweeView imgSeguidor3;
    private SimpleDraweeView imgSeguidor4;
    private SimpleDraweeView imgSeguidor5;
    private TextView lblNome;
    private TextView lblFeedVazio;
    private RelativeLayout layoutInteresses;
    private RelativeLayout layoutSeguindo;
    private RelativeLayout layoutSeguidor;
    private Button btnSeguir;
    private Button btnChat;
    private FloatingActionButton fab;
    private AppBarLayout appBarLayout;

    private SwipeRefreshLayout swipeFeed;

    // atributos
    private Usuario pessoa;

    // feed
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private PostAdapter mAdapter;
    /**
     * Page number sent to the timeline request; starts at 1 and is raised by the scroll listener
     * before each next-page load.
     */
    private Integer pagina;
    /**
     * Newest post held in the list; its id is the anchor for fetching newer posts.
     */
    private Post primeiro;
    /**
     * Master list of posts in display order; the adapter always gets a copy, so positions here
     * match the adapter's positions.
     */
    private List<Post> listaPosts;
    /**
     * True while a page request is in flight, and also left true after an empty or null page,
     * which stops further paging.
     */
    private boolean carregando;

    // -------------------------------------------- Overriden methods --------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pessoa);

        ActivityManager activityManager =
                (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        // Fresco must be initialized before any SimpleDraweeView loads an image, so this runs
        // before the views below are used.
        ImagePipelineConfig imagePipelineConfig = ImagePipelineConfig.newBuilder(getApplicationContext())
                .setBitmapMemoryCacheParamsSupplier(
                        new LollipopBitmapMemoryCacheParamsSupplier(activityManager))
                .build();

        Fresco.initialize(getApplicationContext(), imagePipelineConfig);

        // Google Analytics
        App application = (App) getApplication();
        Tracker mTracker = application.getDefaultTracker();

        mTracker.setScreenName("Pessoa");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        imgInteresse1 = (SimpleDraweeView) findViewById(R.id.imgInteresse1);
        imgInteresse2 = (SimpleDraweeView) findViewById(R.id.imgInteresse2);
        imgInteresse3 = (SimpleDraweeView) findViewById(R.id.imgInteresse3);
        imgInteresse4 = (SimpleDraweeView) findViewById(R.id.imgInteresse4);
        imgInteresse5 = (SimpleDraweeView) findViewById(R.id.imgInteresse5);

        imgSeguindo1 = (SimpleDraweeView) findViewById(R.id.imgSeguindo1);
        imgSeguindo2 = (SimpleDraweeView) findViewById(R.id.imgSeguindo2);
        imgSeguindo3 = (SimpleDraweeView) findViewById(R.id.imgSeguindo3);
        imgSeguindo4 = (SimpleDraweeView) findViewById(R.id.imgSeguindo4);
        imgSeguindo5 = (SimpleDraweeView) findViewById(R.id.imgSeguindo5);

        imgSeguidor1 = (SimpleDraweeView) findViewById(R.id.imgSeguidor1);
        imgSeguidor2 = (SimpleDraweeView) findViewById(R.id.imgSeguidor2);
        imgSeguidor3 = (SimpleDraweeView) findViewById(R.id.imgSeguidor3);
        imgSeguidor4 = (SimpleDraweeView) findViewById(R.id.imgSeguidor4);
        imgSeguidor5 = (SimpleDraweeView) findViewById(R.id.imgSeguidor5);

        layoutInteresses = (RelativeLayout) findViewById(R.id.layoutInteresses);
        layoutInteresses.setOnClickListener(abrirInteresses);

        layoutSeguindo = (RelativeLayout) findViewById(R.id.layoutSeguindo);
        layoutSeguindo.setOnClickListener(abrirSeguindo);

        layoutSeguidor = (RelativeLayout) findViewById(R.id.layoutSeguidor);
        layoutSeguidor.setOnClickListener(abrirSeguidores);

        btnSeguir = (Button) findViewById(R.id.btnSeguir);
        btnSeguir.setOnClickListener(seguir);

        btnChat = (Button) findViewById(R.id.btnChat);
        btnChat.setOnClickListener(iniciarChat);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerFeed);
        mRecyclerView.setItemAnimator(new PostAnimator());

        lblNome = (TextView) findViewById(R.id.lblNome);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        swipeFeed = (SwipeRefreshLayout) findViewById(R.id.swipeFeed);

        fab = (FloatingActionButton) findViewById(R.id.fab);

        // The handed-in user is removed from the bag right after reading it, so a later screen
        // does not pick up a stale value.
        pessoa = (Usuario) PurpleBag.getApplicationBag().getAttribute("pessoa");
        PurpleBag.getApplicationBag().setAttribute("pessoa", null);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Loads the next page once the last visible position reaches the end: with 10
                // items, 4 on screen and the first visible at 6, 4 + 6 >= 10 fires the load.
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastVisiblesItems = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();

                // carregarFeed sets carregando to true, so repeated scroll events during one
                // request do not add more pages.
                if (!carregando && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {

                    pagina ++;

                    carregarFeed();

                }
            }
        });

        swipeFeed.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        swipeFeed.setOnRefreshListener(atualizarFeed);

        pagina = 1;
        PurpleBag.getApplicationBag().setAttribute("carregarFeed", true);

        fab.setOnClickListener(novoPost);

        // Without a user to show there is nothing to draw, so the screen closes at once.
        if (pessoa == null) {

            finish();

        } else {

            lblNome.setText(pessoa.getNome());

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            CollapsingToolbarLayout toolBarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
            toolBarLayout.setTitle(pessoa.getNome());

            // carregarFeed also looks up imgIcone, so it must run before mostrarAvatar below,
            // which draws into that view.
            carregarFeed();

            new UsuarioService(this).mostrarAvatar(imgIcone, pessoa.getId());

            // esconde o botão de seguir no perfil do próprio usuário
            Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");

            // INVISIBLE hides the follow button on one's own profile but keeps its space in the
            // layout.
            if (usuario.getId().equals(pessoa.getId())) {

                btnSeguir.setVisibility(View.INVISIBLE);

            } else {

                // If the logged-in user already follows this person, the button switches to the
                // unfollow action and the chat button is shown.
                if ((usuario.getIdUsuariosSeguindo() != null) && usuario.getIdUsuariosSeguindo().contains(pessoa.getId())) {

                    btnSeguir.setText(getText(R.string.seguindo));
                    btnSeguir.setOnClickListener(deixarDeSeguir);

                    btnChat.setVisibility(View.VISIBLE);

                }

            }

            // The handed-in user may carry only an id and a name; this request fetches the full
            // record and replaces pessoa with it.
            new PessoaService(this).carregar(pessoa.getId(), new RestServiceListener<Usuario>() {

                @Override
                public void processCallback(JsonContainer resultado, Usuario dados) {

                    pessoa = dados;

                    lblNome.setText(pessoa.getNome());

                    if (pessoa.getInteresses() != null) {

                        // Interests are sorted with InteresseComparator before the first ones are
                        // taken for the icons.
                        Collections.sort(pessoa.getInteresses(), new InteresseComparator());

                        // Slots open in steps: one item shows slot 1, three or four items show
                        // slots 1 to 3, five or more show all five, and two items show only slot
                        // 1.
                        if (pessoa.getInteresses().size() > 0) {
                            imgInteresse1.setVisibility(View.VISIBLE);
                            new InteresseService(PessoaActivity.this).iconeInteresse(imgInteresse1, pessoa.getInteresses().get(0).getChave());
                        }

                        if (pessoa.getInteresses().size() > 2) {
                            imgInteresse2.setVisibility(View.VISIBLE);
                            new InteresseService(PessoaActivity.this).iconeInteresse(imgInteresse2, pessoa.getInteresses().get(1).getChave());
                            imgInteresse3.setVisibility(View.VISIBLE);
                            new InteresseService(PessoaActivity.this).iconeInteresse(imgInteresse3, pessoa.getInteresses().get(2).getChave());
                        }

                        if (pessoa.getInteresses().size() > 4) {
                            imgInteresse4.setVisibility(View.VISIBLE);
                            new InteresseService(PessoaActivity.this).iconeInteresse(imgInteresse4, pessoa.getInteresses().get(3).getChave());
                            imgInteresse5.setVisibility(View.VISIBLE);
                            new InteresseService(PessoaActivity.this).iconeInteresse(imgInteresse5, pessoa.getInteresses().get(4).getChave());
                        }

                    }

                    // usuários seguindo
                    if (pessoa.getIdUsuariosSeguindo() != null) {

                        // Same step rule as the interest icons, applied to the ids of the people
                        // this user follows.
                        if (pessoa.getIdUsuariosSeguindo().size() > 0) {
                            imgSeguindo1.setVisibility(View.VISIBLE);
                            new UsuarioService(PessoaActivity.this).mostrarAvatar(imgSeguindo1, pessoa.getIdUsuariosSeguindo().get(0));
                        }

                        if (pessoa.getIdUsuariosSeguindo().size() > 2) {
                            imgSeguindo2.setVisibility(View.VISIBLE);
                            new UsuarioService(PessoaActivity.this).mostrarAvatar(imgSeguindo2, pessoa.getIdUsuariosSeguindo().get(1));
                            imgSeguindo3.setVisibility(View.VISIBLE);
                            new UsuarioService(PessoaActivity.this).mostrarAvatar(imgSeguindo3, pessoa.getIdUsuariosSeguindo().get(2));
                        }

                        if (pessoa.getIdUsuariosSeguindo().size() > 4) {
                            imgSeguindo4.setVisibility(View.VISIBLE);
                            new UsuarioService(PessoaActivity.this).mostrarAvatar(imgSeguindo4, pessoa.getIdUsuariosSeguindo().get(3));
                            imgSeguindo5.setVisibility(View.VISIBLE);
                            new UsuarioService(PessoaActivity.this).mostrarAvatar(imgSeguindo5, pessoa.getIdUsuariosSeguindo().get(4));
                        }

                    }

                    // usuários seguidores
                    if (pessoa.getIdUsuariosSeguidores() != null) {

                        // Same step rule again, applied to the ids of this user's followers.
                        if (pessoa.getIdUsuariosSeguidores().size() > 0) {
                            imgSeguidor1.setVisibility(View.VISIBLE);
                            new UsuarioService(PessoaActivity.this).mostrarAvatar(imgSeguidor1, pessoa.getIdUsuariosSeguidores().get(0));
                        }

                        if (pessoa.getIdUsuariosSeguidores().size() > 2) {
                            imgSeguidor2.setVisibility(View.VISIBLE);
                            new UsuarioService(PessoaActivity.this).mostrarAvatar(imgSeguidor2, pessoa.getIdUsuariosSeguidores().get(1));
                            imgSeguidor3.setVisibility(View.VISIBLE);
                            new UsuarioService(PessoaActivity.this).mostrarAvatar(imgSeguidor3, pessoa.getIdUsuariosSeguidores().get(2));
                        }

                        if (pessoa.getIdUsuariosSeguidores().size() > 4) {
                            imgSeguidor4.setVisibility(View.VISIBLE);
                            new UsuarioService(PessoaActivity.this).mostrarAvatar(imgSeguidor4, pessoa.getIdUsuariosSeguidores().get(3));
                            imgSeguidor5.setVisibility(View.VISIBLE);
                            new UsuarioService(PessoaActivity.this).mostrarAvatar(imgSeguidor5, pessoa.getIdUsuariosSeguidores().get(4));
                        }

                    }

                    // Only the first word of the name is used: a name of "Ana Maria Silva" gives
                    // "Ana" after the chat prefix text.
                    String primeiroNome = pessoa.getNome().split(" ")[0];

                    String prefixo = getString(R.string.chat_com);

                    btnChat.setText(prefixo + " " + primeiroNome);

                }

            });

        }

    }

    /**
     * Returns true, and so shows a menu, only when the profile belongs to the logged-in user.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        boolean cresceu = false;

        Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");

        if (pessoa.getId().equals(usuario.getId())) {
            getMenuInflater().inflate(R.menu.menu_pessoa, menu);

            cresceu = true;
        }
        return cresceu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean consumiu;

        int id = item.getItemId();

        // The edit-info item opens UsuarioActivity; every other item goes to the default handling.
        if (id == R.id.mudar_info) {

            startActivity(new Intent(this, UsuarioActivity.class));

            consumiu = true;

        } else {

            consumiu = super.onOptionsItemSelected(item);

        }

        return consumiu;
    }

    @Override
    public void onResume() {

        super.onResume();

        // Registered here and removed in onPause, so offset events reach this screen only while it
        // is in front.
        appBarLayout.addOnOffsetChangedListener(this);

        // A screen opened from this one can leave "atualizarPosts" and "indicePost" in the bag;
        // the one post at that index is redrawn and both keys are cleared so this happens once.
        if (mAdapter != null && (PurpleBag.getApplicationBag().getAttribute("atualizarPosts") != null) && (PurpleBag.getApplicationBag().getAttribute("indicePost") != null)) {

            Integer posicao = (Integer) PurpleBag.getApplicationBag().getAttribute("indicePost");

            mAdapter.notifyItemChanged(posicao);

            PurpleBag.getApplicationBag().setAttribute("atualizarPosts", null);
            PurpleBag.getApplicationBag().setAttribute("indicePost", null);

        }

        // The "updateAvatar" key is only read here, not cleared, so the avatar reloads on every
        // resume while it is set.
        if (PurpleBag.getApplicationBag().getAttribute("updateAvatar") != null) {
            new UsuarioService(this).mostrarAvatar(imgIcone, pessoa.getId());
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        appBarLayout.removeOnOffsetChangedListener(this);

    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        // Offset 0 means the app bar is fully expanded; once it collapses even slightly, a
        // downward swipe scrolls the bar back instead of starting a refresh.
        swipeFeed.setEnabled(verticalOffset == 0);

    }

    // -------------------------------------------- My methods --------------------------------------------
    private void carregarFeed() {

        // The avatar view and its click handler are set up on each page load, not once in
        // onCreate.
        imgIcone = (SimpleDraweeView) findViewById(R.id.imgIcone);
        imgIcone.setOnClickListener(abrirFoto);

        // Blocks the scroll listener from asking for another page until this response arrives with
        // posts.
        carregando = true;

        // carrega o feed
        new PessoaService(this).linhaTempo(pessoa.getId(), pagina, new RestServiceListener<Post[]>() {

            @Override
            public void processCallback(JsonContainer resultado, Post[] posts) {

                // false marks these as older posts to be appended at the end of the list.
                processarResultados(posts, false);

            }

        });

    }

    private void processarResultados(Post[] posts, boolean novos) {

        // Stops the refresh spinner on every response, including null and empty ones.
        swipeFeed.setRefreshing(false);

        if (posts != null) {

            if (listaPosts == null) {
                listaPosts = new ArrayList<>();
            }

            // Refreshed posts are newer, so they go in front; paged posts are older and go at the
            // end.
            if (novos) {
                listaPosts.addAll(0, Arrays.asList(posts));
            } else {
                listaPosts.addAll(Arrays.asList(posts));
            }


            if (mAdapter == null) {

                // The first non-null response builds the adapter; later ones only update its copy
                // of the list.
                mAdapter = new PostAdapter(this, new ArrayList<>(listaPosts));
                mAdapter.setCliquePostListener(this);
                mRecyclerView.setAdapter(mAdapter);

            } else {

                if (novos) {

                    // For newer posts the adapter animates to the new list and the view jumps to
                    // the top so they are seen.
                    mAdapter.animateTo(new ArrayList<>(listaPosts));
                    mRecyclerView.scrollToPosition(0);

                } else {

                    // For an appended page the whole list is replaced and redrawn without
                    // animation.
                    mAdapter.setListaPosts(new ArrayList<>(listaPosts));
                    mAdapter.notifyDataSetChanged();

                }

            }

            // An empty page leaves carregando true, so scrolling to the end no longer requests
            // pages; a refresh that returns posts sets it back to false.
            if (posts.length > 0) {

                carregando = false;
                // primeiro is the newest post, at the top. Pull-to-refresh sends its id as the
                // anchor for newer posts.
                primeiro = listaPosts.get(0);

            }

        }

    }

    private SwipeRefreshLayout.OnRefreshListener atualizarFeed = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {

            // A refresh needs a post id as its anchor. Before the first non-empty page there is
            // none, no request is sent and the spinner stops.
            if (primeiro != null) {

                // Asks for posts newer than primeiro; the result is prepended in
                // processarResultados.
                new PessoaService(PessoaActivity.this).linhaTempoNovos(pessoa.getId(), primeiro.getId(), new RestServiceListener<Post[]>() {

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

    // listener
    private View.OnClickListener novoPost = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            startActivity(new Intent(PessoaActivity.this, NovoPostActivity.class));

        }
    };

    /**
     * Follows the shown user: sends the relation to the server with no callback and updates the
     * screen at once without waiting for the reply.
     */
    private View.OnClickListener seguir = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");

            UsuarioSeguidor us = new UsuarioSeguidor();

            // The logged-in user's id goes in idUsuario and the shown user's id in idSeguidor.
            us.setIdUsuario(usuario.getId());
            us.setIdSeguidor(pessoa.getId());

            new UsuarioService(PessoaActivity.this).adicionarSeguindo(us, null);

            btnSeguir.setText(getText(R.string.seguindo));
            btnSeguir.setOnClickListener(deixarDeSeguir);

            // Adds the id to the logged-in user's in-memory list too, so screens that read
            // "usuario" later see the follow without reloading.
            if (usuario.getIdUsuariosSeguindo() == null) {
                usuario.setIdUsuariosSeguindo(new ArrayList<String>());
            }

            usuario.getIdUsuariosSeguindo().add(pessoa.getId());

            btnChat.setVisibility(View.VISIBLE);

        }

    };

    /**
     * Asks ChatService for a private chat between the two users; once the chat id comes back it
     * and the first name are put in the bag for ChatActivity.
     */
    private View.OnClickListener iniciarChat = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");

            new ChatService(PessoaActivity.this).novoChatPrivado(usuario.getId(), pessoa.getId(), new RestServiceListener<String>() {

                @Override
                public void processCallback(JsonContainer resultado, String idChat) {

                    PurpleBag.getApplicationBag().setAttribute("idChat", idChat);
                    PurpleBag.getApplicationBag().setAttribute("nomePessoa", pessoa.getNome().split(" ")[0]);

                    startActivity(new Intent(PessoaActivity.this, ChatActivity.class));

                }

            });

        }
    };

    /**
     * Unfollowing asks for confirmation first; both dialog buttons share one listener that
     * branches on which button was pressed.
     */
    private View.OnClickListener deixarDeSeguir = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            DialogInterface.OnClickListener dialogConfirmaRemoverPessoa = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:

                            try {

                                Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");

                                UsuarioSeguidor us = new UsuarioSeguidor();

                                us.setIdUsuario(usuario.getId());
                                us.setIdSeguidor(pessoa.getId());

                                // Like following, the removal is sent with no callback and the
                                // button changes back to follow at once.
                                new UsuarioService(PessoaActivity.this).removerSeguindo(us, null);

                                btnSeguir.setText(getText(R.string.seguir));
                                btnSeguir.setOnClickListener(seguir);

                                // Also removes the id from the logged-in user's in-memory
                                // following list; any exception in this block is only printed.
                                usuario.getIdUsuariosSeguindo().remove(pessoa.getId());

                            } catch (Exception e) {

                                e.printStackTrace();

                            }

                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }

                }

            };

            AlertDialog.Builder builder = new AlertDialog.Builder(PessoaActivity.this);
            builder.setTitle(getText(R.string.confirmacao));
            builder.setMessage(getText(R.string.confirma_remove_pessoa)).setPositiveButton(getText(R.string.sim), dialogConfirmaRemoverPessoa)
                                                        .setNegativeButton(getText(R.string.nao), dialogConfirmaRemoverPessoa).show();

        }

    };

    /**
     * Each list screen reads the user from the bag under "pessoa"; the interests screen also gets
     * the id under "idUsuario".
     */
    private View.OnClickListener abrirInteresses = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            PurpleBag.getApplicationBag().setAttribute("idUsuario", pessoa.getId());
            PurpleBag.getApplicationBag().setAttribute("pessoa", pessoa);

            startActivity(new Intent(PessoaActivity.this, ListaInteressesActivity.class));

        }

    };

    /**
     * The same list screen serves both following and followers; "tipoLista" picks which one it
     * shows.
     */
    private View.OnClickListener abrirSeguindo = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            PurpleBag.getApplicationBag().setAttribute("pessoa", pessoa);
            PurpleBag.getApplicationBag().setAttribute("tipoLista", TipoListaPessoasEnum.SEGUINDO);

            startActivity(new Intent(PessoaActivity.this, ListaPessoasActivity.class));

        }

    };

    private View.OnClickListener abrirSeguidores = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            PurpleBag.getApplicationBag().setAttribute("tipoLista", TipoListaPessoasEnum.SEGUIDORES);
            PurpleBag.getApplicationBag().setAttribute("pessoa", pessoa);

            startActivity(new Intent(PessoaActivity.this, ListaPessoasActivity.class));

        }

    };

    /**
     * Hands the current user to the photo screen through the bag.
     */
    private View.OnClickListener abrirFoto = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            PurpleBag.getApplicationBag().setAttribute("pessoa", pessoa);

            startActivity(new Intent(PessoaActivity.this, PessoaFotoActivity.class));

        }

    };

    /**
     * posicao is a position in the adapter, which always holds a copy of listaPosts in the same
     * order, so it indexes listaPosts directly.
     */
    @Override
    public void cliqueDetalhe(View view, int posicao) {

        Post post = listaPosts.get(posicao);

        PurpleBag.getApplicationBag().setAttribute("post", post);

        startActivity(new Intent(PessoaActivity.this, DetalhePostActivity.class));

    }

    /**
     * Opens another instance of this screen for the post's author, built from only an id and a
     * name; that instance fetches the full record itself.
     */
    @Override
    public void cliqueUsuario(View view, int posicao) {

        Post post = listaPosts.get(posicao);

        // This local pessoa hides the field of the same name, so the profile shown here is left as
        // is.
        Usuario pessoa = new Usuario();
        pessoa.setId(post.getIdUsuarioCriador());
        pessoa.setNome(post.getNomeUsuarioCriador());

        PurpleBag.getApplicationBag().setAttribute("pessoa", pessoa);

        startActivity(new Intent(PessoaActivity.this, PessoaActivity.class));

    }

    /**
     * Only the group id is passed on; GrupoActivity reads it from the bag under "idGrupo".
     */
    @Override
    public void cliqueGrupo(View view, int posicao) {

        Post post = listaPosts.get(posicao);

        PurpleBag.getApplicationBag().setAttribute("idGrupo", post.getIdGrupo());

        startActivity(new Intent(PessoaActivity.this, GrupoActivity.class));

    }

}
