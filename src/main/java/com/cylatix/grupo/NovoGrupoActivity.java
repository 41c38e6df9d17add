package com.cylatix.grupo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.cylatix.R;
import com.cylatix.externo.easyphotopicker.DefaultCallback;
import com.cylatix.externo.easyphotopicker.EasyImage;
import com.cylatix.interesse.InteressePeso;
import com.cylatix.service.JsonContainer;
import com.cylatix.service.RestServiceListener;
import com.cylatix.usuario.Usuario;
import com.cylatix.util.ReducaoImagemAsyncTask;

import java.io.File;
import java.util.ArrayList;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

/**
 * Creates the first group of an interest, opened from a NOVO_GRUPO notification that leaves the
 * interest's key in the bag under "interesse". The new group opens next.
 */
public class NovoGrupoActivity extends AppCompatActivity {

    private String chaveInteresse;
    private EditText txtNome;
    private EditText txtDescricao;
    private ImageView imgFoto;
    private boolean fgImagem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.novo_grupo);

        chaveInteresse = (String) PurpleBag.getApplicationBag().getAttribute("interesse");
        PurpleBag.getApplicationBag().setAttribute("interesse", null);
        setTitle(getString(R.string.novo_grupo_de) + " " + chaveInteresse);

        txtNome = (EditText) findViewById(R.id.txtNome);
        txtDescricao = (EditText) findViewById(R.id.txtDescricao);
        imgFoto = (ImageView) findViewById(R.id.imgFoto);
        findViewById(R.id.layoutFoto).setOnClickListener(escolherFoto);
        imgFoto.setOnClickListener(escolherFoto);
        ((Button) findViewById(R.id.btnCriar)).setOnClickListener(criar);

        EasyImage.configuration(this)
                .setImagesFolderName("Cylatix")
                .saveInAppExternalFilesDir()
                .setCopyExistingPicturesToPublicLocation(true);
        Nammu.init(this);
    }

    private View.OnClickListener escolherFoto = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CharSequence[] items = { getText(R.string.biblioteca_fotos), getText(R.string.camera) };
            new AlertDialog.Builder(NovoGrupoActivity.this).setTitle(R.string.enviar_foto).setItems(items, selecionarOpcaoFoto).show();
        }
    };

    /**
     * Index 0 is the photo library, 1 the camera; each opens once its permission is held.
     */
    private DialogInterface.OnClickListener selecionarOpcaoFoto = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, final int which) {
            String permissao = which == 0 ? android.Manifest.permission.WRITE_EXTERNAL_STORAGE : android.Manifest.permission.CAMERA;
            Nammu.askForPermission(NovoGrupoActivity.this, permissao, new PermissionCallback() {
                @Override
                public void permissionGranted() {
                    if (which == 0) {
                        EasyImage.openGallery(NovoGrupoActivity.this, 0);
                    } else {
                        EasyImage.openCamera(NovoGrupoActivity.this, 0);
                    }
                }

                @Override
                public void permissionRefused() {
                }
            });
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                if (imageFile.exists()) {
                    fgImagem = true;
                    imgFoto.setImageDrawable(null);
                    new ReducaoImagemAsyncTask(NovoGrupoActivity.this, imgFoto).execute(imageFile);
                    imgFoto.setVisibility(View.VISIBLE);
                    findViewById(R.id.layoutFoto).setVisibility(View.GONE);
                }
            }
        });
    }

    private View.OnClickListener criar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(txtNome.getText())) {
                txtNome.setError(getString(R.string.campo_obrigatorio));
                txtNome.requestFocus();
                return;
            }
            Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
            Grupo grupo = new Grupo();
            grupo.setNome(txtNome.getText().toString());
            grupo.setDescricao(txtDescricao.getText().toString());
            grupo.setIdUsuarioCriador(usuario.getId());
            InteressePeso interesse = new InteressePeso();
            interesse.setChave(chaveInteresse);
            grupo.setInteresses(new ArrayList<InteressePeso>());
            grupo.getInteresses().add(interesse);

            Bitmap bitmap = fgImagem && imgFoto.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) imgFoto.getDrawable()).getBitmap() : null;
            new GrupoService(NovoGrupoActivity.this).novoGrupo(bitmap, grupo, new RestServiceListener<String>() {
                @Override
                public void processCallback(JsonContainer resultado, String idGrupo) {
                    PurpleBag.getApplicationBag().setAttribute("atualizarGrupo", true);
                    PurpleBag.getApplicationBag().setAttribute("idGrupo", idGrupo);
                    startActivity(new Intent(NovoGrupoActivity.this, GrupoActivity.class));
                    finish();
                }
            });
        }
    };
}
