/*
 * Collects a name and an optional photo for a closed chat and passes them to
 * NovoChatFechadoAmigosActivity through the application bag instead of sending anything to the
 * server. onCreate sets up the image pipeline, photo picking and the permission helper the same
 * way as the open-chat screen. Photo choice goes through a dialog, a permission check and
 * EasyImage, and the picked file is reduced into imgFoto by ReducaoImagemAsyncTask. Pressing
 * create validates the name, fills the bag's "novoChat" Chat with the user's last position, id and
 * the name, puts the shown photo in the bag when there is one, and opens the next screen.
 */
package com.cylatix.galera;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.cylatix.R;
import com.cylatix.chat.Chat;
import com.cylatix.externo.easyphotopicker.DefaultCallback;
import com.cylatix.externo.easyphotopicker.EasyImage;
import com.cylatix.usuario.Usuario;
import com.cylatix.util.LollipopBitmapMemoryCacheParamsSupplier;
import com.cylatix.util.ReducaoImagemAsyncTask;

import java.io.File;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class NovoChatFechadoActivity extends AppCompatActivity {

    private EditText txtNome;
    private Button btnCriar;
    private RelativeLayout layoutFoto;
    private ImageView imgFoto;

    /**
     * Set to true once a picked image file exists and stays true afterwards. criar reads the photo
     * only when this is set.
     */
    private boolean fgImagem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.novo_chat_fechado);

        //Configura a biblioteca Fresco
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this.getApplicationContext())
                .setBitmapMemoryCacheParamsSupplier(new LollipopBitmapMemoryCacheParamsSupplier(activityManager))
                .build();

        // Fresco is initialised each time this screen is created, with a bitmap memory cache
        // supplier built from the ActivityManager.
        Fresco.initialize(getApplicationContext(), config);

        txtNome = (EditText)findViewById(R.id.txtNome);
        btnCriar = (Button)findViewById(R.id.btnCriar);
        btnCriar.setOnClickListener(criar);
        layoutFoto = (RelativeLayout) findViewById(R.id.layoutFoto);
        layoutFoto.setOnClickListener(escolherEnvioFoto);
        imgFoto = (ImageView) findViewById(R.id.imgFoto);
        imgFoto.setOnClickListener(escolherEnvioFoto);

        //Configura lib de manipulacao da imagem
        EasyImage.configuration(this)
                .setImagesFolderName("Cylatix")
                .saveInAppExternalFilesDir()
                .setCopyExistingPicturesToPublicLocation(true);

        // Nammu must be initialised with this activity before askForPermission is used in the
        // photo dialog.
        Nammu.init(this);
    }

    private View.OnClickListener criar = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // An empty name shows the required-field error on the text field and stops here, so
            // nothing is stored in the bag.
            if (TextUtils.isEmpty(txtNome.getText())) {
                txtNome.setError(getString(R.string.campo_obrigatorio));
                txtNome.requestFocus();
            } else {

                Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
                // "usuario" and "novoChat" must already be in the bag. Unlike the open chat, no
                // radius is set, and the epicentre is the user's stored last position as it
                // stands.
                Chat chat = (Chat) PurpleBag.getApplicationBag().getAttribute("novoChat");

                chat.setEpicentro(usuario.getUltimaPosicao());
                chat.setIdUsuarioCriador(usuario.getId());
                chat.setNome(txtNome.getText().toString());

                // The bitmap is passed on through the bag under "chatBitmap" and is set only when
                // a photo was picked and its reduced image is shown.
                if(fgImagem && imgFoto.getDrawable() instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) imgFoto.getDrawable()).getBitmap();
                    PurpleBag.getApplicationBag().setAttribute("chatBitmap", bitmap);
                }

                // The chat is only prepared here. The next screen reads "novoChat" and, when
                // present, "chatBitmap" from the bag.
                startActivity(new Intent(NovoChatFechadoActivity.this, NovoChatFechadoAmigosActivity.class));

            }
        }
    };

    private View.OnClickListener escolherEnvioFoto = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(NovoChatFechadoActivity.this);
            builder.setTitle(R.string.enviar_foto);
            CharSequence[] items = {getText(R.string.biblioteca_fotos).toString(), getText(R.string.camera).toString()};
            builder.setItems(items, selecionarOpcaoFoto);

            AlertDialog alert = builder.create();
            alert.show();
        }
    };

    private DialogInterface.OnClickListener selecionarOpcaoFoto = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Index 0 is the photo library and any other index is the camera, each guarded by its
            // own runtime permission. A refused permission is only logged.
            if(which == 0) {
                //Verifica primeiro se tem permissao ou conforme a versao do Android
                int permissionCheck = ContextCompat.checkSelfPermission(NovoChatFechadoActivity.this, WRITE_EXTERNAL_STORAGE);
                if (permissionCheck == PERMISSION_GRANTED) {
                    EasyImage.openGallery(NovoChatFechadoActivity.this, 0);
                } else {
                    Nammu.askForPermission(NovoChatFechadoActivity.this, WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                        @Override
                        public void permissionGranted() {
                            EasyImage.openGallery(NovoChatFechadoActivity.this, 0);
                        }

                        @Override
                        public void permissionRefused() {
                            Log.d("", "Nop");
                        }
                    });
                }
            } else {
                int permissionCheck = ContextCompat.checkSelfPermission(NovoChatFechadoActivity.this, CAMERA);
                if (permissionCheck == PERMISSION_GRANTED) {
                    EasyImage.openCamera(NovoChatFechadoActivity.this, 0);
                } else {
                    Nammu.askForPermission(NovoChatFechadoActivity.this, CAMERA, new PermissionCallback() {
                        @Override
                        public void permissionGranted() {
                            EasyImage.openCamera(NovoChatFechadoActivity.this, 0);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //Chamada de retorno do ImagePicker
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
            }

            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                if(imageFile.exists()) {
                    fgImagem = true;
                    // Clearing the drawable means criar finds no BitmapDrawable, and so stores no
                    // bitmap, until the reduced image has been set on imgFoto.
                    imgFoto.setImageDrawable(null);
                    new ReducaoImagemAsyncTask(NovoChatFechadoActivity.this, imgFoto).execute(imageFile);
                    imgFoto.setVisibility(View.VISIBLE);
                    layoutFoto.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Forwards permission results to Nammu so that the PermissionCallback passed to
     * askForPermission gets called.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
