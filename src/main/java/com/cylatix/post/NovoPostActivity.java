/*
 * Lets the user stored in the application bag compose a post from text, an optional photo, an
 * optional link preview and a target group, then hands the post off. Each text edit re-arms a
 * one-second timer on noticiaHandler. When the timer fires, buscarNoticia finds the first web URL
 * and asks PostService for preview data, which urlListener shows in the site card. Picking a photo
 * goes through a chooser dialog, a runtime permission request via Nammu and EasyImage, and
 * onActivityResult then sets fgImagem, which stops further lookups. The group travels through the
 * application-wide PurpleBag: onResume consumes a "grupoSelecionado" entry or else asks
 * GrupoService for a first active group. publicar validates this state, builds a Post, starts the
 * save and stores the post under "novoPost" before closing.
 */
package com.cylatix.post;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.cylatix.externo.easyphotopicker.DefaultCallback;
import com.cylatix.externo.easyphotopicker.EasyImage;
import com.cylatix.grupo.Grupo;
import com.cylatix.grupo.GrupoService;
import com.cylatix.grupo.SelecioneGrupoActivity;
import com.cylatix.service.JsonContainer;
import com.cylatix.service.RestServiceListener;
import com.cylatix.usuario.TipoExpEnum;
import com.cylatix.usuario.Usuario;
import com.cylatix.usuario.UsuarioService;
import com.cylatix.usuario.UsuarioTipoExp;
import com.cylatix.util.LollipopBitmapMemoryCacheParamsSupplier;
import com.cylatix.util.MensagemAlertDialog;
import com.cylatix.util.ReducaoImagemAsyncTask;

import java.io.File;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

public class NovoPostActivity extends AppCompatActivity {

    private EditText txtMensagem, txtGrupo;
    private TextView lblNome, lblGrupo, lblSelecioneGrupo, lblSiteTitulo;
    private RelativeLayout layoutFoto;
    private CardView cardGrupo, cardSite;
    private ImageView imgFoto, imgFecharSite;
    private SimpleDraweeView imgAvatar, imgIconeGrupo, imgSite;
    /**
     * Becomes true once a picked photo file exists and is never reset here. While it is true,
     * edits schedule no URL lookup, later previews are ignored, and publicar accepts a post with
     * no text.
     */
    private boolean fgImagem;
    /**
     * Starts as a Grupo with only a name and no id. publicar treats a null id as a private post
     * with no group, and onResume may swap in a loaded or chosen group.
     */
    private Grupo grupo;
    /**
     * Set once a choice has been read from the bag, so onResume stops replacing the user's pick
     * with the loaded default, even when the pick has no id.
     */
    private boolean grupoEscolhido;
    /**
     * Created in onCreate on the main thread, so buscarNoticia runs there and can read txtMensagem
     * and start requests directly.
     */
    private Handler noticiaHandler;
    /**
     * Preview data that publicar attaches. It is null when no preview has arrived or after the
     * close icon was tapped.
     */
    private InfoUrl infoUrl;
    private Runnable buscarNoticia = new Runnable() {

        @Override

        public void run() {

            Pattern p = Patterns.WEB_URL;
            Matcher m = p.matcher(txtMensagem.getText().toString());
            if(m.find()){
                String url = m.group();
                // Every firing starts its own request, and responses are not matched to the
                // current text, so whichever arrives last sets infoUrl.
                new PostService(NovoPostActivity.this).infoUrl(url, urlListener);
            }

        }

    };
    /**
     * Keeps the preview that publicar attaches. A null result, or one that comes after a photo was
     * picked, leaves any current preview and the photo area as they are.
     */
    private RestServiceListener urlListener = new RestServiceListener<InfoUrl>() {

        @Override
        public void processCallback(JsonContainer resultado, InfoUrl infoUrl) {
            if(infoUrl != null && !fgImagem) {
                NovoPostActivity.this.infoUrl = infoUrl;
                lblSiteTitulo.setText(infoUrl.getTitulo());
                cardSite.setVisibility(View.VISIBLE);
                imgFecharSite.setVisibility(View.VISIBLE);
                // Raises the close icon in its parent's drawing order so the newly shown card does
                // not cover it.
                imgFecharSite.bringToFront();
                new PostService(NovoPostActivity.this).imagemUrlSite(imgSite, infoUrl.getUrlFoto());
                // Hiding the photo area keeps the user from picking a photo while a preview is
                // shown; closing the preview restores it.
                layoutFoto.setVisibility(View.GONE);
            }
        }
    };
    private View.OnClickListener carregarGrupos = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The choice is not returned as an activity result. Instead, onResume looks for a
            // "grupoSelecionado" entry in the bag when this screen comes back.
            startActivity(new Intent(NovoPostActivity.this, SelecioneGrupoActivity.class));
        }
    };
    private View.OnClickListener escolherEnvioFoto = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            AlertDialog.Builder builder = new AlertDialog.Builder(NovoPostActivity.this);
            builder.setTitle(R.string.enviar_foto);
            // Item order is a contract with selecionarOpcaoFoto: index 0 is the gallery, and any
            // other index is the camera.
            builder.setItems(new CharSequence[]
                            {getText(R.string.biblioteca_fotos).toString(), getText(R.string.camera).toString()},
                    selecionarOpcaoFoto);

            AlertDialog alert = builder.create();
            alert.show();

        }
    };
    private DialogInterface.OnClickListener selecionarOpcaoFoto =
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if(which == 0) {

                        // Gallery access is gated on WRITE_EXTERNAL_STORAGE. If it is already
                        // granted the picker opens at once; otherwise it opens only after the
                        // grant arrives.
                        int permissionCheck = ContextCompat.checkSelfPermission(NovoPostActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                            EasyImage.openGallery(NovoPostActivity.this, 0);
                        } else {
                            // Nammu delivers the user's answer through onRequestPermissionsResult,
                            // which forwards to it. A refusal only logs and opens nothing, so the
                            // tap appears to do nothing.
                            Nammu.askForPermission(NovoPostActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                                @Override
                                public void permissionGranted() {
                                    EasyImage.openGallery(NovoPostActivity.this, 0);
                                }

                                @Override
                                public void permissionRefused() {
                                    Log.d("", "Nop");
                                }
                            });
                        }

                    } else {

                        // Same flow as the gallery branch, but gated on the CAMERA permission.
                        int permissionCheck = ContextCompat.checkSelfPermission(NovoPostActivity.this,
                                Manifest.permission.CAMERA);

                        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                            EasyImage.openCamera(NovoPostActivity.this, 0);
                        } else {
                            Nammu.askForPermission(NovoPostActivity.this, android.Manifest.permission.CAMERA, new PermissionCallback() {
                                @Override
                                public void permissionGranted() {
                                    EasyImage.openCamera(NovoPostActivity.this, 0);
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
    private View.OnClickListener fecharSite = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Clearing infoUrl keeps publicar from attaching the preview. The next edit still
            // re-arms the lookup, so a URL left in the text can bring the card back.
            infoUrl = null;
            imgFecharSite.setVisibility(View.GONE);
            cardSite.setVisibility(View.GONE);
            layoutFoto.setVisibility(View.VISIBLE);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.novo_post);

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(getApplicationContext())
                .setBitmapMemoryCacheParamsSupplier(
                        new LollipopBitmapMemoryCacheParamsSupplier(activityManager))
                .build();
        Fresco.initialize(getApplicationContext(), config);

        App application = (App) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Novo Post");
        // Reports one screen view named "Novo Post" per onCreate, so a recreated activity reports
        // again.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The bag must already hold a Usuario under "usuario"; a missing entry fails at getNome
        // below.
        Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");

        grupo = new Grupo();
        // This placeholder has no id, so posting with it gives a private post; the name only fills
        // the group label.
        grupo.setNome(getString(R.string.publico));

        txtMensagem = (EditText) findViewById(R.id.txtMensagem);

        lblGrupo = (TextView) findViewById(R.id.lblNomePessoa);
        lblSiteTitulo = (TextView) findViewById(R.id.lblSiteTitulo);
        lblNome = (TextView) findViewById(R.id.lblNome);
        lblNome.setText(usuario.getNome());

        lblSelecioneGrupo = (TextView) findViewById(R.id.lblSelecioneGrupo);
        lblSelecioneGrupo.setVisibility(View.VISIBLE);

        imgIconeGrupo = (SimpleDraweeView) findViewById(R.id.imgIconeGrupo);
        imgSite = (SimpleDraweeView) findViewById(R.id.imgSite);
        imgAvatar = (SimpleDraweeView) findViewById(R.id.imgAvatar);

        new UsuarioService(this).mostrarAvatar(imgAvatar, usuario.getId());

        imgFecharSite = (ImageView) findViewById(R.id.imgFecharSite);
        imgFecharSite.setOnClickListener(fecharSite);

        layoutFoto = (RelativeLayout) findViewById(R.id.layoutFoto);
        layoutFoto.setOnClickListener(escolherEnvioFoto);

        cardSite = (CardView) findViewById(R.id.cardSite);

        imgFoto = (ImageView) findViewById(R.id.imgFoto);
        imgFoto.setOnClickListener(escolherEnvioFoto);

        txtGrupo = (EditText) findViewById(R.id.txtGrupo);
        txtGrupo.setOnClickListener(carregarGrupos);

        cardGrupo = (CardView) findViewById(R.id.cardGrupo);
        cardGrupo.setOnClickListener(carregarGrupos);

        noticiaHandler = new Handler();

        String hashTag = "!";
        // Matches "!" followed by one or more characters from the listed ranges, letters, digits,
        // '_' or '-'. In "oi !festa_2 hoje" it matches "!festa_2" and stops at the space.
        final Pattern hashtagPattern = Pattern.compile(hashTag + "([\u0621-\u064aA-Za-z0-9_-]+)");

        txtMensagem.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Linkify.addLinks(s, hashtagPattern, "content://com.hashtag.jojo/", null, filter);

                // Restart the delayed URL lookup on every edit
                if(!fgImagem) {
                    noticiaHandler.removeCallbacks(buscarNoticia);
                    // With keys pressed at 0 ms and 400 ms, the first lookup is cancelled and a
                    // single one runs at 1400 ms.
                    noticiaHandler.postDelayed(buscarNoticia, 1000);
                }

            }
        });

        // Set here, before any click can open the gallery or camera. Picks are stored in a
        // "Cylatix" folder under the app's external files dir, and chosen existing pictures are
        // also copied to a public location.
        EasyImage.configuration(this)
                .setImagesFolderName("Cylatix")
                .saveInAppExternalFilesDir()
                .setCopyExistingPicturesToPublicLocation(true);

        // Gives Nammu this activity before any permission request made in selecionarOpcaoFoto.
        Nammu.init(this);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Without this forwarding, the PermissionCallbacks given to Nammu would never run.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    final Linkify.TransformFilter filter = new Linkify.TransformFilter()
    {
        public final String transformUrl(final Matcher match, String url)
        {
            // Returns the whole match with the '!' included, so the link keeps the marker after
            // the scheme prefix.
            return match.group();
        }
    };

    @Override
    public void onResume() {

        super.onResume();

        Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");

        // A null flag means the intro overlay was never marked as seen. It is set to true locally
        // at once so later resumes skip it, and the server update is sent without a listener, so
        // its outcome is not checked.
        if(usuario.getFgViuExpNovoPost() == null) {
            usuario.setFgViuExpNovoPost(true);
            UsuarioTipoExp ete = new UsuarioTipoExp();
            ete.setIdUsuario(usuario.getId());
            ete.setTipoExpEnum(TipoExpEnum.NOVO_POST);
            new UsuarioService(this).atualizarExp(ete, null);

            // Shows the overlay over this screen; a touch outside it hides it.
            new ShowcaseView.Builder(this)
                    .withMaterialShowcase()
                    .setStyle(R.style.CustomShowcaseTheme)
                    .setContentTitle(R.string.novo_post_exp_titulo)
                    .setContentText(R.string.novo_post_exp)
                    .hideOnTouchOutside()
                    .build();
        }

        // A group picked elsewhere wins over the current one. The entry is cleared after reading
        // so the next resume does not apply it again.
        if(PurpleBag.getApplicationBag().getAttribute("grupoSelecionado") != null) {
            grupo = (Grupo) PurpleBag.getApplicationBag().getAttribute("grupoSelecionado");
            // A chosen group without an id keeps the select-group hint visible, since the post
            // would then go out private.
            if (grupo.getId() == null)
                lblSelecioneGrupo.setVisibility(View.VISIBLE);
            else
                lblSelecioneGrupo.setVisibility(View.INVISIBLE);
            PurpleBag.getApplicationBag().setAttribute("grupoSelecionado", null);
            grupoEscolhido = true;
        } else if (grupo.getId() == null && !grupoEscolhido) {
            new GrupoService(this).carregarPrimeiroAtivosPorUsuario(usuario.getId(), new RestServiceListener<Grupo>() {

                @Override
                public void processCallback(JsonContainer resultado, Grupo grupoWS) {
                    // Only a group with an id replaces the current one; a null reply, or a reply
                    // without an id, leaves the placeholder.
                    if (grupoWS != null && grupoWS.getId() != null) {
                        grupo = grupoWS;
                        if (grupo.getId() == null)
                            lblSelecioneGrupo.setVisibility(View.VISIBLE);
                        else
                            lblSelecioneGrupo.setVisibility(View.INVISIBLE);

                        // The card is refreshed here as well, since the block at the end of
                        // onResume shows whatever grupo held when it ran.
                        cardGrupo.setVisibility(View.VISIBLE);
                        txtGrupo.setVisibility(View.INVISIBLE);
                        lblGrupo.setText(grupo.getNome());

                        new GrupoService(NovoPostActivity.this).
                                imagemGrupo(imgIconeGrupo, grupo.getId());
                    }
                }
            });
        }

        if(PurpleBag.getApplicationBag().getAttribute("mudarGrupo") != null) {
            // A "mudarGrupo" entry locks the group card: its click listener is removed and the
            // entry is cleared. The entry is consumed once, but the listener stays removed for the
            // life of this activity.
            cardGrupo.setOnClickListener(null);
            PurpleBag.getApplicationBag().setAttribute("mudarGrupo", null);
        }

        // Runs on every resume, so the label and icon follow grupo even when it did not change.
        if(grupo != null) {

            cardGrupo.setVisibility(View.VISIBLE);
            txtGrupo.setVisibility(View.INVISIBLE);
            lblGrupo.setText(grupo.getNome());
            new GrupoService(NovoPostActivity.this).
                    imagemGrupo(imgIconeGrupo, grupo.getId());

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker errors are ignored, so a failed pick leaves the screen as it was.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {

            }

            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {

                // A file that no longer exists is ignored, and fgImagem stays as it was.
                if(imageFile.exists()) {

                    // From here on, edits no longer schedule lookups and late previews are
                    // dropped. A preview already shown and its infoUrl stay, however, so a post
                    // can carry both.
                    fgImagem = true;

                    // Scaling runs in the background. The photo shown before is cleared, so
                    // publicar takes the new photo only once the task has set it.
                    imgFoto.setImageDrawable(null);
                    new ReducaoImagemAsyncTask(NovoPostActivity.this, imgFoto)
                            .execute(imageFile);

                    imgFoto.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the area's space in the layout. imgFoto
                    // itself reopens the chooser when tapped.
                    layoutFoto.setVisibility(View.INVISIBLE);

                }

            }
        });
    }

    /**
     * Checks run in a fixed order and each failure stops there: first no group, then a suggested
     * group the user must join first, then no text and no photo. A message of only spaces counts
     * as text, because isEmpty is checked on the untrimmed string.
     */
    private void publicar() {

        Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");

        if (grupo == null)
            MensagemAlertDialog.criarMsgDialog(this, getText(R.string.validacao).toString(),
                    getText(R.string.selecione_grupo).toString()).show();
        else if(grupo.getFgSugestao() != null && grupo.getFgSugestao())
            MensagemAlertDialog.criarMsgDialog(this, getText(R.string.validacao).toString(),
                    getText(R.string.voce_precisa_participar_deste_grupo).toString()).show();
        else if (!txtMensagem.getText().toString().isEmpty() || fgImagem) {

            Post post = new Post();
            post.setMensagem(txtMensagem.getText().toString());
            post.setIdUsuarioCriador(usuario.getId());
            post.setNomeUsuarioCriador(usuario.getNome());
            // A new post starts with both counters at zero and the device clock as its creation
            // date.
            post.setPesoNegativo(0l);
            post.setPesoPositivo(0l);
            post.setDataCriacao(new Date());

            // A group id makes the post public within that group; no id makes it private, with no
            // group id or name.
            if (grupo.getId() != null) {
                post.setIdGrupo(grupo.getId());
                post.setNomeGrupo(grupo.getNome());
                post.setFgPrivado(false);
            } else
                post.setFgPrivado(true);

            if(infoUrl != null) {
                post.setInfoUrl(infoUrl);
                // A YouTube code marks the preview as VIDEO and anything else as SITE; without a
                // preview, tipoPost stays null.
                if(infoUrl.getYoutubeCode() != null) {
                    post.setTipoPost(TipoPostEnum.VIDEO);
                } else
                    post.setTipoPost(TipoPostEnum.SITE);
                post.setMensagem(post.getMensagem().replace(infoUrl.getUrl(),""));
            }

            Bitmap bitmap = null;
            // corImagem is set to white only when a bitmap is attached. If none is shown yet, a
            // null bitmap is passed to salvarPost even though fgImagem is true.
            if(fgImagem && imgFoto.getDrawable() instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) imgFoto.getDrawable()).getBitmap();
                post.setBitmap(bitmap);
                post.setCorImagem("#ffffff");
            }

            // The save is not awaited. The id is written into this same Post object whenever the
            // callback runs, which may be after finish(), so readers of "novoPost" can at first
            // see a null id.
            new PostService(this).salvarPost(bitmap, post, new RestServiceListener<String>() {

                @Override
                public void processCallback(JsonContainer resultado, String idPost) {
                    post.setId(idPost);
                }
            });

            PurpleBag.getApplicationBag().setAttribute("novoPost", post);
            finish();
        } else {
            // With neither text nor a photo, the error is shown on the message field and nothing
            // is saved.
            txtMensagem.setError(getString(R.string.digite_sua_mensagem));
            txtMensagem.requestFocus();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_novo_post, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retorno = true;

        // Only the publicar item is handled here; any other item goes to the default handling, and
        // its result is returned.
        if (item.getItemId() == R.id.publicar) {
            publicar();
        } else
            retorno = super.onOptionsItemSelected(item);

        return retorno;

    }

}
