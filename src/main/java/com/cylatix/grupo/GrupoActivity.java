/*
 * Shows one group's page: a collapsing header with the group's icon, leader, up to five
 * participant avatars, interest tags and description, and a paged post feed below it, with join,
 * leave, chat, invite, report and cover-photo actions. Data moves between screens through the
 * application-wide PurpleBag: the group arrives under "grupo" or, failing that, is fetched by
 * "idGrupo", and each screen opened from here gets its input placed in the bag first.
 * carregarDados may run only once grupo is set, because it fills the header, sets pagina to 1 and
 * requests the first feed page. Older pages come through carregarFeed, newer ones through the
 * pull-to-refresh listener, and both merge in processarResultados into listaPosts, whose index 0
 * is a header item. onResume applies bag entries left by other screens, such as a newly created or
 * edited post.
 */
package com.cylatix.grupo;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cylatix.R;
import com.cylatix.application.App;
import com.cylatix.chat.ChatActivity;
import com.cylatix.chat.ChatService;
import com.cylatix.denuncia.DenunciaActivity;
import com.cylatix.denuncia.TipoDenunciaEnum;
import com.cylatix.externo.easyphotopicker.DefaultCallback;
import com.cylatix.externo.easyphotopicker.EasyImage;
import com.cylatix.interesse.InteressePeso;
import com.cylatix.pessoa.ConvidarPessoasActivity;
import com.cylatix.pessoa.ListaPessoasActivity;
import com.cylatix.pessoa.PessoaActivity;
import com.cylatix.pessoa.TipoListaPessoasEnum;
import com.cylatix.post.DetalhePostActivity;
import com.cylatix.post.NovoPostActivity;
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
import com.cylatix.util.LollipopBitmapMemoryCacheParamsSupplier;
import com.cylatix.util.ReducaoImagemAsyncTask;
import com.cylatix.util.ReducaoImagemPostListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

/**
 * Implements the offset listener so pull-to-refresh works only while the app bar is fully
 * expanded, and CliquePostListener so feed rows can open a post, its author or its group by
 * position in listaPosts.
 */
public class GrupoActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener, PostAdapter.CliquePostListener {

    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;

    private PostAdapter mAdapter;

    private SwipeRefreshLayout swipeFeed;

    private FloatingActionButton fab;

    private AppBarLayout appBarLayout;

    /**
     * Stays null until the first non-null feed result. Index 0 is always a CABECALHO_GRUPO header
     * item and real posts start at index 1. The adapter only ever gets copies of this list, so
     * click positions index into it directly.
     */
    private List<Post> listaPosts;

    /**
     * Set true when a page request starts and cleared in processarResultados only when a non-empty
     * array arrives. After an empty or null page it stays true, and the scroll listener requests
     * no further pages.
     */
    private boolean carregando;

    /**
     * Page number passed to feedGrupo. carregarDados sets it to 1 and the scroll listener
     * increments it before each further request.
     */
    private Integer pagina;

    /**
     * Newest loaded post, kept at listaPosts index 1, and the anchor sent to feedGrupoNovos on
     * refresh.
     */
    private Post primeiro;

    private RelativeLayout layoutPart;

    private Grupo grupo;

    private SimpleDraweeView imgIcone;

    private SimpleDraweeView imgLider;

    /**
     * Participant avatar slots, filled in order from the primeirosParticipantes result and made
     * visible only when a participant exists for that slot.
     */
    private SimpleDraweeView imgPart1;
    private SimpleDraweeView imgPart2;
    private SimpleDraweeView imgPart3;
    private SimpleDraweeView imgPart4;
    private SimpleDraweeView imgPart5;

    private TextView lblNomeLider;
    private TextView lblTotalParticipantes;
    private TextView lblInteresses;
    private TextView lblNomeGrupo;
    private TextView lblVoceLider;
    private TextView lblConvideAmigos;

    private TextView lblDescricao;

    private ImageView imgCoroa;
    private View fundoRodape;

    private Button btnParticipar;
    private Button btnMembro;
    private Button btnEntrarChat;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grupo);

        // The key is cleared right after it is read, so a later open of this screen that leaves
        // "grupo" unset falls through to loading by "idGrupo" at the null check below.
        grupo = (Grupo) PurpleBag.getApplicationBag().getAttribute("grupo");
        PurpleBag.getApplicationBag().setAttribute("grupo", null);

        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);

        // Fresco is set up with a bitmap memory-cache supplier built from the ActivityManager
        // before any images are requested for the drawee views.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this.getApplicationContext())
                .setBitmapMemoryCacheParamsSupplier(new LollipopBitmapMemoryCacheParamsSupplier(activityManager))
                .build();

        Fresco.initialize(this.getApplicationContext(), config);

        // Marks in the bag that the group screen has been opened; this class never clears the
        // flag.
        PurpleBag.getApplicationBag().setAttribute("telaGrupo", true);

        imgIcone = (SimpleDraweeView) findViewById(R.id.imgIcone);

        imgPart1 = (SimpleDraweeView) findViewById(R.id.imgPart1);
        imgPart2 = (SimpleDraweeView ) findViewById(R.id.imgPart2);
        imgPart3 = (SimpleDraweeView ) findViewById(R.id.imgPart3);
        imgPart4 = (SimpleDraweeView ) findViewById(R.id.imgPart4);
        imgPart5 = (SimpleDraweeView ) findViewById(R.id.imgPart5);

        layoutPart =  (RelativeLayout) findViewById(R.id.layoutPart);
        layoutPart.setOnClickListener(abrirParticipantes);

        lblNomeLider = (TextView) findViewById(R.id.lblNomeLider);

        layoutPart.setOnClickListener(abrirParticipantes);

        lblTotalParticipantes = (TextView) findViewById(R.id.lblTotalParticipantes);
        lblTotalParticipantes.setOnClickListener(abrirParticipantes);

        imgLider = (SimpleDraweeView) findViewById(R.id.imgLider);
        imgLider.setOnClickListener(abrirLider);

        btnParticipar = (Button) findViewById(R.id.btnParticipar);
        btnParticipar.setOnClickListener(participar);

        btnMembro = (Button) findViewById(R.id.btnMembro);
        btnMembro.setOnClickListener(sair);

        btnEntrarChat = (Button) findViewById(R.id.btnEntrarChat);
        btnEntrarChat.setOnClickListener(entrarChat);

        lblConvideAmigos = (TextView) findViewById(R.id.lblConvideAmigos);
        lblConvideAmigos.setOnClickListener(convidarAmigos);

        lblInteresses = (TextView) findViewById(R.id.lblInteresses);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);

        swipeFeed = (SwipeRefreshLayout) findViewById(R.id.swipeFeed);
        swipeFeed.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        swipeFeed.setOnRefreshListener(atualizarFeed);

        // The spinner shows from the start and is turned off by the first feed result in
        // processarResultados.
        swipeFeed.setRefreshing(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerFeed);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Infinite scroll: when the last item comes into view, the next page is requested. For
        // example, with 4 children visible, the first visible at 16 and 20 items in total, 4 + 16
        // >= 20, so pagina goes up and carregarFeed runs. The carregando check stops a second
        // request while one is still out.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastVisiblesItems = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();

                if(!carregando) {

                    if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount)
                    {
                        pagina++;

                        carregarFeed();
                    }
                }
            }

        });

        // The current user is read from the bag and is expected to be non-null, since its id and
        // experience flag are used below.
        Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");

        // With no group object passed in, the group is fetched by id and carregarDados runs only
        // inside the callback, so the header and feed wait for that response.
        if (grupo == null) {
            String idGrupo = (String) PurpleBag.getApplicationBag().getAttribute("idGrupo");

            GrupoService grupoService = new GrupoService(this);

            grupoService.carregarGrupo(idGrupo, usuario.getId(), new RestServiceListener<Grupo>() {
                @Override
                public void processCallback(JsonContainer resultado, Grupo dados) {
                    grupo = dados;

                    carregarDados();
                }
            });
        } else {
            carregarDados();
        }

        // Sends one screen-view hit to the app's analytics tracker each time the activity is
        // created.
        App application = (App) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Detalhe do Grupo");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // A null flag means the group walkthrough has not been shown yet. It is set locally,
        // reported to the server as TipoExpEnum.GRUPO with no listener (the result is ignored),
        // and a ShowcaseView that closes on an outside touch is shown once.
        if (usuario.getFgViuExpGrupo() == null) {
            usuario.setFgViuExpGrupo(true);

            UsuarioTipoExp usuarioTipoExp = new UsuarioTipoExp();
            usuarioTipoExp.setIdUsuario(usuario.getId());
            usuarioTipoExp.setTipoExpEnum(TipoExpEnum.GRUPO);

            UsuarioService usuarioService = new UsuarioService(this);

            usuarioService.atualizarExp(usuarioTipoExp, null);

            new ShowcaseView.Builder(this)
                .withMaterialShowcase()
                .setStyle(R.style.CustomShowcaseTheme)
                .setContentTitle(R.string.grupo_exp_titulo)
                .setContentText(R.string.grupo_exp)
                .hideOnTouchOutside()
                .build();

        }

        // Photos chosen through EasyImage are saved in the app's external files folder, and
        // existing pictures are also copied to a public location.
        EasyImage.configuration(this)
            .setImagesFolderName("Cylatix")
            .saveInAppExternalFilesDir()
            .setCopyExistingPicturesToPublicLocation(true);

        // Nammu must be initialised before askForPermission is used in selecionarOpcaoFoto, and
        // onRequestPermissionsResult below hands results to it so its callbacks fire.
        Nammu.init(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Fills the header from grupo, sets up the toolbar and FAB, starts the first feed page and
     * loads participant avatars. grupo and the bag's "usuario" must both be non-null here.
     */
    private void carregarDados() {
        Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");

        // Also exposes the current group under the "grupoAdapter" key.
        PurpleBag.getApplicationBag().setAttribute("grupoAdapter", grupo);

        // The "you are leader" label, crown and footer background are shown only when the leader
        // id equals the user's id. A null leader id skips them.
        if (grupo.getIdUsuarioLider() !=  null && grupo.getIdUsuarioLider().equals(usuario.getId())) {
            lblVoceLider = (TextView) findViewById(R.id.lblVoceLider);
            lblVoceLider.setVisibility(View.VISIBLE);

            imgCoroa = (ImageView) findViewById(R.id.imgCoroa);
            imgCoroa.setVisibility(View.VISIBLE);

            fundoRodape = findViewById(R.id.fundoRodape);
            fundoRodape.setVisibility(View.VISIBLE);
        }

        UsuarioService usuarioService = new UsuarioService(this);

        usuarioService.mostrarAvatar(imgLider, grupo.getIdUsuarioLider());

        lblNomeLider.setText(grupo.getNomeUsuarioLider());

        // Builds the participant count label. For example, 3 gives "3 " + participante + s, while
        // 1 (or 0) gets no plural suffix.
        StringBuilder part = new StringBuilder();
        part.append(grupo.getTotalParticipantes());
        part.append(" ");
        part.append(getText(R.string.participante));

        if (grupo.getTotalParticipantes() > 1) {
            part.append(getText(R.string.s));
        }

        lblTotalParticipantes.setText(part.toString());

        lblNomeGrupo = (TextView) findViewById(R.id.lblNomeGrupo);
        lblNomeGrupo.setText(grupo.getNome());

        // Interests become space-separated tokens that start with "!" and have inner spaces turned
        // into underscores. For example, "Rock Music" and "Art" give "!Rock_Music !Art". The
        // pattern matches "!" plus every non-space character after it, and the transform filter
        // returns the whole match, so each token links to the scheme prefix plus that token.
        if (grupo.getInteresses() != null) {
            boolean primeiro = true;

            StringBuilder sbInte = new StringBuilder();

            for (InteressePeso inte: grupo.getInteresses()) {

                if (primeiro) {
                    primeiro = false;
                } else {
                    sbInte.append(" ");
                }

                sbInte.append("!");
                sbInte.append(inte.getNome().replaceAll(" ", "_"));
            }

            lblInteresses.setText(sbInte.toString());

            Pattern hashtagPattern = Pattern.compile("!([^ ])*");

            Linkify.TransformFilter filter = new Linkify.TransformFilter() {
                @Override
                public String transformUrl(Matcher match, String url) {
                    return match.group();
                }
            };

            Linkify.addLinks(lblInteresses, hashtagPattern, "com.cylatix.interesse.interesseactivity://", null, filter);
        }

        lblDescricao = (TextView) findViewById(R.id.lblDescricao);

        if (grupo.getDescricao() != null) {
            // abbreviate caps the text at 100 characters including the "..." marker, so a
            // 150-character description shows its first 97 characters followed by "...".
            lblDescricao.setText(StringUtils.abbreviate(grupo.getDescricao(),100));
        }

        // The toolbar and collapsing title are set here rather than in onCreate because the title
        // needs the group name.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        CollapsingToolbarLayout toolBarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        toolBarLayout.setTitle(grupo.getNome());

        // Reset before the first load. The scroll listener increments pagina, so it must not be
        // null once scrolling starts.
        pagina = 1;

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(novoPost);

        carregarFeed();

        // A bitmap carried on the group object is shown directly; otherwise the icon is loaded by
        // group id.
        if (grupo.getBitmap() != null) {
            imgIcone.setImageBitmap(grupo.getBitmap());
        } else {
            GrupoService grupoService = new GrupoService(this);

            grupoService.imagemGrupo(imgIcone, grupo.getId());
        }

        // A null or false suggestion flag is treated as membership: the join button is hidden,
        // leave and chat are shown, and the user-group weight update is sent with no listener.
        // With the flag true, the buttons keep their layout state.
        if (grupo.getFgSugestao() == null || !grupo.getFgSugestao()) {
            btnParticipar.setVisibility(View.INVISIBLE);
            btnMembro.setVisibility(View.VISIBLE);
            btnEntrarChat.setVisibility(View.VISIBLE);

            UsuarioGrupo ug = new UsuarioGrupo();
            ug.setIdGrupo(grupo.getId());
            ug.setIdUsuario(usuario.getId());

            GrupoService grupoService = new GrupoService(this);
            grupoService.mudarPesoUsuarioGrupo(ug, null);
        }

        GrupoService grupoService = new GrupoService(this);

        // Asks for up to 5 participants. Each returned index fills the matching slot, so 2 results
        // show slots 1 and 2 only, and a null result leaves every slot unchanged.
        grupoService.primeirosParticipantes(grupo.getId(), 5, new RestServiceListener<Usuario[]>() {
            @Override
            public void processCallback(JsonContainer resultado, Usuario[] dados) {

                if (dados != null) {

                    if (dados.length > 0) {
                        imgPart1.setVisibility(View.VISIBLE);
                        new UsuarioService(GrupoActivity.this).mostrarAvatar(imgPart1, dados[0].getId());
                    }

                    if (dados.length > 1) {
                        imgPart2.setVisibility(View.VISIBLE);
                        new UsuarioService(GrupoActivity.this).mostrarAvatar(imgPart2, dados[1].getId());
                    }

                    if (dados.length > 2) {
                        imgPart3.setVisibility(View.VISIBLE);
                        new UsuarioService(GrupoActivity.this).mostrarAvatar(imgPart3, dados[2].getId());
                    }

                    if (dados.length > 3) {
                        imgPart4.setVisibility(View.VISIBLE);
                        new UsuarioService(GrupoActivity.this).mostrarAvatar(imgPart4, dados[3].getId());
                    }

                    if (dados.length > 4) {
                        imgPart5.setVisibility(View.VISIBLE);
                        new UsuarioService(GrupoActivity.this).mostrarAvatar(imgPart5, dados[4].getId());
                    }
                }
            }
        });
    }

    /**
     * The leader gets menu_grupo_lider and everyone else gets menu_grupo, using the same leader
     * check as carregarDados, so grupo must already be set when the menu is built.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");

        if (grupo.getIdUsuarioLider() != null && grupo.getIdUsuarioLider().equals(usuario.getId())) {
            getMenuInflater().inflate(R.menu.menu_grupo_lider, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_grupo, menu);
        }
        return true;
    }

    /**
     * Each item handled here returns true, and any other item is passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean consumido;

        int id = item.getItemId();

        if (id == R.id.convidar_pessoas) {
            // ConvidarPessoasActivity gets the group through the "grupo" bag key.
            PurpleBag.getApplicationBag().setAttribute("grupo", grupo);
            startActivity(new Intent(this, ConvidarPessoasActivity.class));
            consumido = true;
        } else if (id == R.id.denunciar) {
            PurpleBag.getApplicationBag().setAttribute("tipoDenuncia", TipoDenunciaEnum.GRUPO);
            PurpleBag.getApplicationBag().setAttribute("idItemDenuncia", grupo.getId());

            startActivity(new Intent(this, DenunciaActivity.class));

            consumido = true;
        } else if (id == R.id.mudar_capa) {
            mudarCapa();

            consumido = true;
        } else {
            consumido = super.onOptionsItemSelected(item);
        }

        return consumido;
    }

    /**
     * Item order matters: selecionarOpcaoFoto treats index 0 as the photo library and any other
     * index as the camera.
     */
    private void mudarCapa() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.enviar_foto);

        CharSequence[] items = { getText(R.string.biblioteca_fotos).toString(), getText(R.string.camera).toString() };
        builder.setItems(items, selecionarOpcaoFoto);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Each branch checks its permission first. If it is granted, the picker opens at once;
     * otherwise Nammu asks for it and opens the picker from permissionGranted. A refusal only
     * logs. Type 0 is passed to EasyImage in both cases.
     */
    private DialogInterface.OnClickListener selecionarOpcaoFoto = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                // Photo library

                int permissionCheck = ContextCompat.checkSelfPermission(GrupoActivity.this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    EasyImage.openGallery(GrupoActivity.this, 0);
                } else {

                    Nammu.askForPermission(GrupoActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                        @Override
                        public void permissionGranted() {
                            EasyImage.openGallery(GrupoActivity.this, 0);
                        }

                        @Override
                        public void permissionRefused() {
                            Log.d("", "Nop");
                        }

                    });
                }
            }
            else {
                // Camera
                int permissionCheck = ContextCompat.checkSelfPermission(GrupoActivity.this,
                        android.Manifest.permission.CAMERA);

                // The camera path checks and requests only the CAMERA permission.
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    EasyImage.openCamera(GrupoActivity.this, 0);
                } else {

                    Nammu.askForPermission(GrupoActivity.this, android.Manifest.permission.CAMERA, new PermissionCallback() {
                        @Override
                        public void permissionGranted() {
                            EasyImage.openCamera(GrupoActivity.this, 0);
                        }

                        @Override
                        public void permissionRefused() {
                            Log.d("", "Nop");
                        }

                    });
                }

            }
        }
    };


    /**
     * EasyImage turns the picker result into a file; picker errors are ignored.
     * ReducaoImagemAsyncTask fills imgIcone with the reduced image, and only after that does the
     * listener read the bitmap back from imgIcone and upload it with salvarImagemGrupo, with no
     * listener. That read needs imgIcone's drawable to be a BitmapDrawable by then.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
            }

            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                if (imageFile.exists()) {

                    ReducaoImagemPostListener listener = new ReducaoImagemPostListener() {
                        @Override
                        public void executar() {

                            Bitmap bitmap = ((BitmapDrawable) imgIcone.getDrawable()).getBitmap();

                            GrupoService grupoService = new GrupoService(GrupoActivity.this);

                            grupoService.salvarImagemGrupo(bitmap, grupo, null );
                        }
                    };

                    ReducaoImagemAsyncTask reducaoImage = new ReducaoImagemAsyncTask(GrupoActivity.this, imgIcone, listener);
                    reducaoImage.execute(imageFile);

                    // execute runs in the background, so the Fresco caches are cleared before the
                    // reduction and upload finish, and later loads of the group image are fetched
                    // again instead of served from cache.
                    ImagePipeline imagePipeline = Fresco.getImagePipeline();
                    imagePipeline.clearCaches();

                }
            }
        });

    }


    /**
     * Pulls posts newer than primeiro and prepends them through processarResultados with novos set
     * to true.
     */
    private SwipeRefreshLayout.OnRefreshListener atualizarFeed = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // New posts are fetched relative to primeiro. Before any post has loaded, a pull
            // requests nothing and the spinner stops.
            if (primeiro != null) {
                Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");

                GrupoService grupoService = new GrupoService(GrupoActivity.this);

                grupoService.feedGrupoNovos(grupo.getId(), primeiro.getId(), new RestServiceListener<Post[]>() {
                    @Override
                    public void processCallback(JsonContainer resultado, Post[] dados) {
                        processarResultados(dados, true);
                    }
                });
            } else {
                swipeFeed.setRefreshing(false);
            }
        }
    };


    /**
     * Opens the new-post screen with this group preselected and mudarGrupo set to false. onResume
     * later inserts any post left under the "novoPost" key.
     */
    private View.OnClickListener novoPost = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            PurpleBag.getApplicationBag().setAttribute("grupoSelecionado", grupo);
            PurpleBag.getApplicationBag().setAttribute("mudarGrupo", false);

            Intent intent = new Intent(GrupoActivity.this, NovoPostActivity.class);

            startActivity(intent);
        }
    };

    /**
     * The buttons switch to the member state right away. participarGrupo sends the join request
     * with no listener, so nothing waits for the server.
     */
    private View.OnClickListener participar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            participarGrupo();

            btnParticipar.setVisibility(View.INVISIBLE);
            btnMembro.setVisibility(View.VISIBLE);
            btnEntrarChat.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Creates a group chat only when the group has no chat id yet, and stores the returned id on
     * grupo so later taps skip creation. ChatActivity gets the id through the "idChat" bag key
     * either way.
     */
    private View.OnClickListener entrarChat = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (grupo.getIdChat() == null) {
                ChatService chatService = new ChatService(GrupoActivity.this);

                chatService.novoChatGrupo(grupo.getId(), new RestServiceListener<String>() {
                    @Override
                    public void processCallback(JsonContainer resultado, String dados) {
                        grupo.setIdChat(dados);

                        PurpleBag.getApplicationBag().setAttribute("idChat", dados);

                        startActivity(new Intent(GrupoActivity.this, ChatActivity.class));
                    }
                });
            } else {
                PurpleBag.getApplicationBag().setAttribute("idChat", grupo.getIdChat() );

                startActivity(new Intent(GrupoActivity.this, ChatActivity.class));
            }
        }
    };

    /**
     * The same dialog listener handles both buttons, but only BUTTON_POSITIVE acts; "no" just
     * closes the dialog.
     */
    private View.OnClickListener sair = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DialogInterface.OnClickListener dialogConfirmaSair = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            try {

                                Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");

                                UsuarioGrupo ug = new UsuarioGrupo();
                                ug.setIdUsuario(usuario.getId());
                                ug.setIdGrupo(grupo.getId());

                                // After leaving, the group is marked as a suggestion again, the
                                // remove request is sent with no listener, "atualizarGrupo" is
                                // flagged and the screen closes. Any exception is printed and the
                                // screen stays open.
                                grupo.setFgSugestao(true);

                                GrupoService grupoService = new GrupoService(GrupoActivity.this);
                                grupoService.removerUsuarioGrupo(ug, null);

                                PurpleBag.getApplicationBag().setAttribute("atualizarGrupo", true);

                                finish();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(GrupoActivity.this);
            builder.setTitle(getText(R.string.confirmacao));
            builder.setMessage(getText(R.string.membro_sair)).setPositiveButton(getText(R.string.sim), dialogConfirmaSair)
                    .setNegativeButton(getText(R.string.nao), dialogConfirmaSair).show();
        }
    };

    /**
     * Opens the leader's profile with a minimal Usuario that holds only the leader's id and name.
     */
    private View.OnClickListener abrirLider = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Usuario pessoa = new Usuario();
            pessoa.setId(grupo.getIdUsuarioLider());
            pessoa.setNome(grupo.getNomeUsuarioLider());

            PurpleBag.getApplicationBag().setAttribute("pessoa", pessoa);


            startActivity(new Intent(GrupoActivity.this, PessoaActivity.class));
        }
    };

    /**
     * Opens the participant list in GRUPO mode for this group.
     */
    private View.OnClickListener abrirParticipantes = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            PurpleBag.getApplicationBag().setAttribute("tipoLista", TipoListaPessoasEnum.GRUPO );
            PurpleBag.getApplicationBag().setAttribute("grupo", grupo);

            startActivity(new Intent(GrupoActivity.this, ListaPessoasActivity.class));
        }
    };

    private View.OnClickListener convidarAmigos = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PurpleBag.getApplicationBag().setAttribute("grupo", grupo);
            startActivity(new Intent(GrupoActivity.this, ConvidarPessoasActivity.class));
        }
    };

    /**
     * Sends the join request and updates local state. The user's group count treats null as 0, so
     * null becomes 1 and 2 becomes 3. The group's suggestion flag is set to false and
     * "atualizarGrupo" is flagged in the bag.
     */
    private void participarGrupo() {
        Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");

        UsuarioGrupo usuarioGrupo = new UsuarioGrupo();
        usuarioGrupo.setIdGrupo(grupo.getId());
        usuarioGrupo.setIdUsuario(usuario.getId());

        if (usuario.getTotalGrupos() == null) {
            usuario.setTotalGrupos(0);
        }

        usuario.setTotalGrupos(usuario.getTotalGrupos() + 1);

        GrupoService grupoService = new GrupoService(this);
        grupoService.adicionarUsuarioGrupo(usuarioGrupo, null);

        grupo.setFgSugestao(false);

        PurpleBag.getApplicationBag().setAttribute("atualizarGrupo", true);
    }

    /**
     * The offset listener is added here and removed in onPause, so the calls stay paired across
     * pause and resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        mRecyclerView.setItemAnimator(new PostAnimator());

        appBarLayout.addOnOffsetChangedListener(this);

        if (mAdapter != null && PurpleBag.getApplicationBag().getAttribute("novoPost") != null) {
            // Index 1 puts the new post right under the header item that processarResultados keeps
            // at index 0; it becomes the refresh anchor. Before the feed is shown it waits for it.
            listaPosts.add(1, (Post) PurpleBag.getApplicationBag().getAttribute("novoPost"));
            primeiro = listaPosts.get(1);
            mAdapter.animateTo(new ArrayList<>(listaPosts));
            mRecyclerView.scrollToPosition(0);

            PurpleBag.getApplicationBag().setAttribute("novoPost", null);
        }

        // Both keys must be set. indicePost is an adapter position whose row is redrawn, and both
        // keys are cleared so the update runs once.
        if (mAdapter != null && PurpleBag.getApplicationBag().getAttribute("atualizarPosts") != null && PurpleBag.getApplicationBag().getAttribute("indicePost") != null) {
            Integer posicao = (Integer) PurpleBag.getApplicationBag().getAttribute("indicePost");

            mAdapter.notifyItemChanged(posicao);

            PurpleBag.getApplicationBag().setAttribute("atualizarPosts", null);
            PurpleBag.getApplicationBag().setAttribute("indicePost", null);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        appBarLayout.removeOnOffsetChangedListener(this);
    }

    /**
     * verticalOffset is 0 only when the app bar is fully expanded, so pull-to-refresh is enabled
     * only then and does not compete with collapsing the header.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        swipeFeed.setEnabled(verticalOffset == 0);

    }

    /**
     * Requests page pagina of the group feed and appends the result through processarResultados.
     * carregando blocks further scroll-triggered loads until a non-empty page arrives.
     */
    private void carregarFeed() {
        carregando = true;

        GrupoService grupoService = new GrupoService(GrupoActivity.this);

        grupoService.feedGrupo(grupo.getId(), pagina, new RestServiceListener<Post[]>() {
            @Override
            public void processCallback(JsonContainer resultado, Post[] dados) {
                processarResultados(dados, false);
            }
        });
    }

    /**
     * Stops the spinner first, even for a null result, which changes nothing else. The header item
     * is created once, with the list. New posts go in at index 1 and older pages are appended; for
     * example, [H, p5, p4] plus new [p7, p6] becomes [H, p7, p6, p5, p4].
     */
    private void processarResultados(Post[] posts, boolean novos) {
        swipeFeed.setRefreshing(false);

        if (posts != null) {

            if (listaPosts == null) {
                listaPosts = new ArrayList<Post>();
                Post postCabe = new Post();
                postCabe.setTipoPost(TipoPostEnum.CABECALHO_GRUPO);

                listaPosts.add(postCabe);
            }

            if (novos) {
                listaPosts.addAll(1, Arrays.asList(posts));
            } else {
                listaPosts.addAll(Arrays.asList(posts));
            }

            // The first result creates the adapter and hands it a copy of the list. Later
            // refreshes animate to the new copy and scroll to the top, while later pages replace
            // the adapter's list and update it.
            if (mAdapter == null) {
                mAdapter = new PostAdapter(this, new ArrayList<Post>());
                mAdapter.setCliquePostListener(this);
                mRecyclerView.setAdapter(mAdapter);

                mAdapter.setListaPosts(new ArrayList<Post>(listaPosts));
                mAdapter.updateItems();
            } else {
                if (novos) {
                    mAdapter.animateTo(new ArrayList<>(listaPosts));
                    mRecyclerView.scrollToPosition(0);
                } else {
                    mAdapter.setListaPosts(new ArrayList<Post>(listaPosts));
                    mAdapter.updateItems();
                }
            }

            // primeiro is the newest post, under the header, and carregando is released only
            // here.
            if (posts.length > 0) {
                carregando = false;

                primeiro = listaPosts.get(1);
            }
        }

    }

    /**
     * posicao is an adapter position and indexes listaPosts directly; position 0 is the header
     * item.
     */
    @Override
    public void cliqueDetalhe(View view, int posicao) {
        Post post = listaPosts.get(posicao);

        PurpleBag.getApplicationBag().setAttribute("post", post);

        startActivity(new Intent(this, DetalhePostActivity.class));
    }

    /**
     * Opens the post author's profile with only the creator's id and name filled in.
     */
    @Override
    public void cliqueUsuario(View view, int posicao) {
        Post post = listaPosts.get(posicao);

        Usuario pessoa = new Usuario();
        pessoa.setId(post.getIdUsuarioCriador());
        pessoa.setNome(post.getNomeUsuarioCriador());

        PurpleBag.getApplicationBag().setAttribute("pessoa", pessoa);

        startActivity(new Intent(this, PessoaActivity.class));
    }

    /**
     * Opens another instance of this screen for the post's group. Since "grupo" was cleared in
     * onCreate, the new instance loads that group by the "idGrupo" key.
     */
    @Override
    public void cliqueGrupo(View view, int posicao) {
        Post post = listaPosts.get(posicao);

        PurpleBag.getApplicationBag().setAttribute("idGrupo", post.getIdGrupo());

        startActivity(new Intent(this, GrupoActivity.class));
    }

}
