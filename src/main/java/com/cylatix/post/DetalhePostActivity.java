/*
 * Shows one post and its comments, and lets the user add comments, save the post image, report the
 * post or delete it. The post is taken from the application bag under "post". If it is absent, it
 * is loaded by "idPost" for the logged-in "usuario", and carregar runs once it arrives. carregar
 * builds one shared list with the post first and its comments after it, and
 * DetalheComentarioAdapter draws that list. The options menu depends on the post, so it stays
 * empty until the post is present. Permission results are passed to Nammu so that the grant
 * callback in salvarFoto can run.
 */
package com.cylatix.post;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cylatix.R;
import com.cylatix.application.App;
import com.cylatix.comentario.Comentario;
import com.cylatix.comentario.ComentarioService;
import com.cylatix.comentario.DetalheComentarioAdapter;
import com.cylatix.denuncia.DenunciaActivity;
import com.cylatix.denuncia.TipoDenunciaEnum;
import com.cylatix.externo.easyphotopicker.EasyImage;
import com.cylatix.externo.easyphotopicker.EasyImageFiles;
import com.cylatix.service.JsonContainer;
import com.cylatix.service.RestServiceListener;
import com.cylatix.usuario.Usuario;
import com.cylatix.usuario.UsuarioService;
import com.cylatix.util.CustomLinearLayout;
import com.cylatix.util.ImageUtil;
import com.cylatix.util.LollipopBitmapMemoryCacheParamsSupplier;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

/**
 * Tela do detalhe do post.
 */
public class DetalhePostActivity extends AppCompatActivity {

    /**
     * Null until it is read from the bag or returned by the load callback; comment sending and the
     * menu actions all read it.
     */
    private Post post;
    private RecyclerView mRecyclerView;
    private DetalheComentarioAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * A mixed list: the Post sits at index 0 and Comentario objects follow. The same instance is
     * handed to the adapter.
     */
    private List<Object> lista;
    private EditText txtMensagem;
    private ImageView imgEnviar;
    private SimpleDraweeView imgUsuario;
    private ScrollView scrollView;

    /**
     * Carrega os métodos iniciais da activity.
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cria o layout
        setContentView(R.layout.detalhe_post);

        // Trata da quest das imagens
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        // Builds a Fresco configuration whose bitmap memory cache parameters come from the
        // ActivityManager-based supplier, then initializes Fresco with it; salvarFoto later
        // fetches through Fresco.getImagePipeline().
        ImagePipelineConfig imagePipelineConfig = ImagePipelineConfig.newBuilder(getApplicationContext())
                .setBitmapMemoryCacheParamsSupplier(new LollipopBitmapMemoryCacheParamsSupplier(activityManager))
                .build();
        Fresco.initialize(getApplicationContext(), imagePipelineConfig);

        // The title stays blank until carregar sets it to the group name.
        setTitle("");

        // Captura a instancia do tracker com o Application
        App application = (App) getApplication();
        Tracker mTracker = application.getDefaultTracker();

        // Envia uma visualização de tela
        mTracker.setScreenName("Detalhe do Post");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Captura o post
        this.post = (Post) PurpleBag.getApplicationBag().getAttribute("post");
        // The attribute is cleared after reading, so a later open of this screen without a post
        // takes the load path instead of reusing this one.
        PurpleBag.getApplicationBag().setAttribute("post", null);

        // Configura a lista
        this.lista = new ArrayList<>();

        // Configura o adapter
        mAdapter = new DetalheComentarioAdapter(this, lista);

        // Iniciando o layout manager
        mLayoutManager = new CustomLinearLayout(this);

        // Iniciando a lista
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerComentarios);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // Se não tem post, tem que carregar
        if (post == null) {
            // The load path needs the logged-in user and an "idPost" in the bag; "idPost" is
            // cleared the same way as "post".
            Usuario usu = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
            String idPost = (String) PurpleBag.getApplicationBag().getAttribute("idPost");
            PurpleBag.getApplicationBag().setAttribute("idPost", null);

            PostService postSrv = new PostService(this);
            postSrv.carregarPost(usu.getId(), idPost, new RestServiceListener<Post>() {
                @Override
                public void processCallback(JsonContainer container, Post resposta) {
                    // The post is set before carregar, because carregar and the rebuilt menu both
                    // read it.
                    post = resposta;
                    carregar();
                    // the menu was built before the post arrived
                    invalidateOptionsMenu();
                }
            });
        } else {
            carregar();
        }

        // Configura o EasyImage
        EasyImage.configuration(this)
                .setImagesFolderName("Cylatix")
                .saveInAppExternalFilesDir()
                .setCopyExistingPicturesToPublicLocation(true);

        // Configura o Nammu
        Nammu.init(this);
    }

    /**
     * Forwards results to Nammu so it can invoke the PermissionCallback registered in salvarFoto.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Centraliza o carregamento do post para os casos de vir de post preenchido ou não.
     */
    private void carregar() {
        setTitle(post.getNomeGrupo());

        // Added first, so the adapter shows the post at position 0 above the comments.
        lista.add(post);
        mAdapter.setLista(lista);
        mAdapter.notifyDataSetChanged();

        this.txtMensagem = (EditText) findViewById(R.id.txtxMensagem);
        this.imgEnviar = (ImageView)findViewById(R.id.imgEnviar);
        // The send listener is attached only here, so the send icon does nothing while a post is
        // still loading.
        this.imgEnviar.setOnClickListener(enviarComentario);

        Usuario usu = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
        this.imgUsuario = (SimpleDraweeView)findViewById(R.id.imgUsuario);
        // Shows the logged-in user's avatar next to the comment input.
        new UsuarioService(this).mostrarAvatar(this.imgUsuario, usu.getId());

        // Comments are requested only when the post reports a positive total; a null or zero total
        // leaves the list holding just the post.
        if (post != null && post.getTotalComentarios() != null && post.getTotalComentarios() > 0) {
            ComentarioService comentarioSrv = new ComentarioService(this);
            comentarioSrv.listarPorPost(post.getId(), new RestServiceListener<Comentario[]>() {
                @Override
                public void processCallback(JsonContainer container, Comentario[] lista) {
                    // The callback parameter shadows the field, so the outer list is reached
                    // through DetalhePostActivity.this; the comments are appended after the post.
                    DetalhePostActivity.this.lista.addAll(Arrays.asList(lista));
                    mAdapter.setLista(DetalhePostActivity.this.lista);
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Listener para o evento de enviar o comentário.
     */
    private View.OnClickListener enviarComentario = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Se não tiver o texto, não possui comentário para enviar
            if (txtMensagem.getText().toString().equals("")) {
                // Only an exactly empty text stops the send; text that is only spaces still goes
                // through.
                return;
            }

            // Captura o usuario para enviar os dados do mesmo
            Usuario usu = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");

            // Cria o model de acordo com o dados preenchidos na tela
            Comentario comentario = new Comentario();
            comentario.setIdPost(post.getId());
            comentario.setMensagem(txtMensagem.getText().toString());
            comentario.setIdUsuarioCriador(usu.getId());
            comentario.setNomeUsuarioCriador(usu.getNome());
            // A new comment starts with zero positive and zero negative weight.
            comentario.setPesoPositivo(0L);
            comentario.setPesoNegativo(0L);
            comentario.setIdUsuarioCriacaoPost(post.getIdUsuarioCriador());

            // Soma o total de comentário no post
            if (post.getTotalComentarios() == null) {
                // A null total is treated as 0 before the increment, so null becomes 1 and 4
                // becomes 5.
                post.setTotalComentarios(0);
            }
            post.setTotalComentarios(post.getTotalComentarios() + 1);

            // Insere o comentário alterando a lista
            lista.add(comentario);
            // The adapter gets a new ArrayList copied from lista, not the lista instance itself.
            mAdapter.animateTo(new ArrayList<>(lista));
            txtMensagem.setText("");
            // Scrolls to the last index. With the post and three comments the size is 4, so
            // position 3, the new comment, comes into view.
            mRecyclerView.scrollToPosition(lista.size() - 1);

            // Envia o comentário para inclusão asyncrona
            ComentarioService comentarioSrv = new ComentarioService(DetalhePostActivity.this);
            // The comment already shows in the list before this request. The listener is null, so
            // the server's reply is not handled.
            comentarioSrv.inserirComentario(comentario, null);
        }
    };



    /**
     * Configura o menu na action bar.
     *
     * @param menu Menu.
     * @return Boolean.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Captura o usuario para enviar os dados do mesmo
        Usuario usu = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");

        // No menu until the post is there; its arrival builds it.
        if (post == null) {
            // Returning false shows no menu; the load callback calls invalidateOptionsMenu, which
            // brings this method back with the post set.
            return false;
        }

        // Verifica se o post é do usuário para configurar o menu especial
        if (post != null && post.getIdUsuarioCriador().equals(usu.getId())) {
            // The owner menu is used when the post's creator id equals the logged-in user's id.
            getMenuInflater().inflate(R.menu.menu_detalhe_post_proprietario, menu);
        } else {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_detalhe_post, menu);
        }

        return true;
    }

    /**
     * Trata a seleção do menu.
     *
     * @param item Item do menu.
     * @return Boolean.
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        // Stays true for the three items handled here; any other item takes the result from super.
        boolean processado = true;
        int id = item.getItemId();

        // Trata cada tem do menu
        if (id == R.id.denunciar) {
            PurpleBag.getApplicationBag().setAttribute("tipoDenuncia", TipoDenunciaEnum.POST);
            // DenunciaActivity gets its target through the bag: the type POST and this post's id.
            PurpleBag.getApplicationBag().setAttribute("idItemDenuncia", post.getId());

            // Vai para a tela de denúncia
            startActivity(new Intent(this, DenunciaActivity.class));
        } else if (id == R.id.salvar_foto) {
            salvarFoto();
        } else if (id == R.id.excluir) {
            removerPost();
        } else {
            // Ids not handled here, such as home navigation, fall through to the default handling.
            processado = super.onOptionsItemSelected(item);
        }

        return processado;
    }

    /**
     * Salva a foto do post na galeria do celular.
     */
    private void salvarFoto() {
        // The image is downloaded only after write permission is granted; a refusal does nothing.
        Nammu.askForPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
            @Override
            public void permissionGranted() {
                PostService postSrv = new PostService(DetalhePostActivity.this);
                String url = postSrv.urlImagemPost(post.getId());

                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();
                // The PermissionCallback instance is passed as the caller context of the request.
                DataSource<CloseableReference<CloseableImage>> dataSource =
                        imagePipeline.fetchDecodedImage(request, this);
                // Results are delivered on the UI thread, and onNewResultImpl receives the decoded
                // Bitmap.
                dataSource.subscribe(new BaseBitmapDataSubscriber() {
                    @Override
                    public void onNewResultImpl(@Nullable Bitmap bitmap) {
                        try {
                            // The name is "cylatix_" plus the time as yyyyMMddHHmmss plus
                            // ".jpg", so two saves within the same second produce the same name.
                            final String dateStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
                            String fileName = "cylatix_" + dateStamp;
                            File path = new File(EasyImageFiles.getFolderLocation(DetalhePostActivity.this), EasyImageFiles.getFolderName(DetalhePostActivity.this));
                            // Creates the folder if it is missing; the return value, which is
                            // false when the folder already exists, is ignored.
                            path.mkdirs();
                            File newFile = new File(path, fileName);
                            String outputFileName = newFile.getAbsolutePath();

                            // Writes the bitmap to the file first, then registers that file in
                            // MediaStore so the gallery lists it.
                            ImageUtil.writeImage(newFile, bitmap);

                            ContentValues values = new ContentValues(7);
                            values.put(MediaStore.Images.Media.TITLE, "Cylatix");
                            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                            values.put("mime_type", "image/jpeg");
                            // "_data" holds the file's absolute path, linking the MediaStore row
                            // to the file just written.
                            values.put("_data", outputFileName);
                            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } catch (Exception ex) {
                            // Any failure while writing or inserting is printed and dropped, with
                            // no message to the user.
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailureImpl(DataSource dataSource) {
                    }
                }, UiThreadImmediateExecutorService.getInstance());
            }

            @Override
            public void permissionRefused() {

            }
        });
    }

    /**
     * Remove o post.
     *
     */
    private void removerPost() {
        // One listener serves both buttons; it switches on which button was pressed.
        DialogInterface.OnClickListener dialogConfirmaExcluir = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        try {
                            PostService servPost = new PostService(DetalhePostActivity.this);
                            // The removal request has no listener, and the screen closes right
                            // away without waiting for the server.
                            servPost.removerPost(post, null);
                            DetalhePostActivity.this.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        // Asks for confirmation, with yes and no buttons, before deleting.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getText(R.string.confirmacao));
        builder.setMessage(getText(R.string.excluir_post_confirmacao))
                .setPositiveButton(getText(R.string.sim), dialogConfirmaExcluir)
                .setNegativeButton(getText(R.string.nao), dialogConfirmaExcluir).show();
    }
}
