/*
 * Lists the users who gave a post a positive or a negative weight, and opens a user's profile when
 * a row is tapped. It takes the post and a positive/negative flag from PurpleBag, where
 * DetalheComentarioAdapter leaves them, and clears both. It then asks PostService for the matching
 * users and builds a PostPesoAdapter when the response arrives. A tapped user is stored in
 * PurpleBag as "pessoa" before PessoaActivity starts.
 */
package com.cylatix.comentario;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.cylatix.R;
import com.cylatix.pessoa.PessoaActivity;
import com.cylatix.post.Post;
import com.cylatix.post.PostService;
import com.cylatix.service.JsonContainer;
import com.cylatix.service.RestServiceListener;
import com.cylatix.usuario.Usuario;
import com.cylatix.util.LollipopBitmapMemoryCacheParamsSupplier;

import java.util.Arrays;
import java.util.List;

public class PostPesoActivity extends AppCompatActivity {

    private ListView listCurtidas;
    private List<Usuario> listaUsuarios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_peso);

        // Fresco is initialized on every create, with a bitmap memory cache whose parameters come
        // from LollipopBitmapMemoryCacheParamsSupplier and the ActivityManager.
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ImagePipelineConfig imagePipelineConfig = ImagePipelineConfig.newBuilder(getApplicationContext())
                .setBitmapMemoryCacheParamsSupplier(new LollipopBitmapMemoryCacheParamsSupplier(activityManager))
                .build();

        Fresco.initialize(getApplicationContext(), imagePipelineConfig);

        listCurtidas = (ListView) findViewById(R.id.listViewCurtidas);

        // The post and the flag are read once and then cleared, so each hand-off from the detail
        // screen is used by one launch only. "usuario", the logged-in user, stays in the bag.
        Post post = (Post) PurpleBag.getApplicationBag().getAttribute("post");
        PurpleBag.getApplicationBag().setAttribute("post", null);

        Boolean mostrarPositivos = (Boolean) PurpleBag.getApplicationBag().getAttribute("mostrarPositivos");
        PurpleBag.getApplicationBag().setAttribute("mostrarPositivos", null);

        Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");

        // Auto-unboxing needs "mostrarPositivos" to be set before launch. Both launch points in
        // DetalheComentarioAdapter set it together with "post".
        if (mostrarPositivos) {
            setTitle(getString(R.string.curtiram));

            new PostService(this).listarPessoasPesoPositivo(usuario.getId(), post.getId(), new RestServiceListener<Usuario[]>() {
                @Override
                public void processCallback(JsonContainer resultado, Usuario[] usuarios) {
                    // Arrays.asList wraps the response array in a fixed-size list, and a new
                    // adapter is built for each response.
                    listaUsuarios = Arrays.asList(usuarios);
                    PostPesoAdapter ppAdapter = new PostPesoAdapter(PostPesoActivity.this, listaUsuarios);
                    listCurtidas.setAdapter(ppAdapter);
                }
            });
        } else {
            setTitle(getString(R.string.nao_curtiram));

            new PostService(this).listarPessoasPesoNegativo(usuario.getId(), post.getId(), new RestServiceListener<Usuario[]>() {
                @Override
                public void processCallback(JsonContainer resultado, Usuario[] usuarios) {
                    listaUsuarios = Arrays.asList(usuarios);
                    PostPesoAdapter ppAdapter = new PostPesoAdapter(PostPesoActivity.this, listaUsuarios);
                    listCurtidas.setAdapter(ppAdapter);
                }
            });
        }

        // Rows exist only after a callback has set the adapter, so by the time a click arrives,
        // listaUsuarios is filled, and the position indexes that list.
        listCurtidas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Usuario usuario = listaUsuarios.get(position);
                PurpleBag.getApplicationBag().setAttribute("pessoa", usuario);
                startActivity(new Intent(PostPesoActivity.this, PessoaActivity.class));
            }
        });
    }
}
