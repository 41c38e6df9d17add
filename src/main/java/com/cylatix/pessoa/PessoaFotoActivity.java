/*
 * Shows one user's avatar at large size in a view whose height is set to the screen width. The
 * user comes from the bag's "pessoa" on first launch and from the retained instance after a
 * rotation.
 */
package com.cylatix.pessoa;

import android.app.ActivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.cylatix.R;
import com.cylatix.usuario.Usuario;
import com.cylatix.usuario.UsuarioService;
import com.cylatix.util.LollipopBitmapMemoryCacheParamsSupplier;

public class PessoaFotoActivity extends AppCompatActivity {

    private SimpleDraweeView imgIcone;
    private Usuario pessoa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pessoa_foto);

        //config caxeamento
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        // Fresco is initialised here with a bitmap memory cache sized by
        // LollipopBitmapMemoryCacheParamsSupplier from the ActivityManager, before the avatar is
        // requested below.
        ImagePipelineConfig imagePipelineConfig = ImagePipelineConfig.newBuilder(getApplicationContext())
                .setBitmapMemoryCacheParamsSupplier(new LollipopBitmapMemoryCacheParamsSupplier(activityManager))

                .build();

        Fresco.initialize(getApplicationContext(), imagePipelineConfig);

        imgIcone = (SimpleDraweeView) findViewById(R.id.imgIcone);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ViewGroup.LayoutParams layoutParams = imgIcone.getLayoutParams();
        // The height becomes the display width in pixels, e.g. 1080 on a screen 1080 pixels wide.
        layoutParams.height = dm.widthPixels;

        // The caller must put a "pessoa" in the bag before starting this screen. It is cleared so
        // it serves one launch only; a screen recreated after a rotation keeps its own.
        pessoa = (Usuario) PurpleBag.getApplicationBag().getAttribute("pessoa");
        PurpleBag.getApplicationBag().setAttribute("pessoa", null);
        // On recreation the bag was already cleared, so the retained user replaces the null just
        // read.
        if (getLastCustomNonConfigurationInstance() != null) {
            pessoa = (Usuario) getLastCustomNonConfigurationInstance();
        }

        UsuarioService usuarioService = new UsuarioService(this);
        usuarioService.mostrarAvatarGrande(imgIcone, pessoa.getId());
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Handed back by getLastCustomNonConfigurationInstance in the next onCreate.
        return pessoa;
    }
}
