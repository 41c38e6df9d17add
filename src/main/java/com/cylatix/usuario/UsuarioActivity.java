/*
 * Lets the user edit the Usuario stored in the application bag under "usuario" and change its
 * avatar picture. onCreate fills the form from that object, loads the avatar from the server into
 * imgIcone, and configures EasyImage and Nammu. The birth-date field opens a picker that writes
 * into the shared calendar and then into the text field. Submitting runs attemptAtualizacao, which
 * validates the fields, posts them through UsuarioService.atualizar and, on success, copies them
 * back into the bag's Usuario and closes the screen. Tapping either avatar view offers gallery or
 * camera and checks the matching permission; onActivityResult then shrinks the picked image, shows
 * it and uploads it.
 */
package com.cylatix.usuario;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cylatix.R;
import com.cylatix.application.App;
import com.cylatix.externo.easyphotopicker.DefaultCallback;
import com.cylatix.externo.easyphotopicker.EasyImage;
import com.cylatix.service.JsonContainer;
import com.cylatix.service.RestServiceListener;
import com.cylatix.util.MensagemAlertDialog;
import com.cylatix.util.ReducaoImagemAsyncTask;
import com.cylatix.util.ReducaoImagemPostListener;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

public class UsuarioActivity extends AppCompatActivity {
    // UI references.
    private AutoCompleteTextView mEmailView;
    private EditText mNameView;
    private EditText mPasswordView;
    private EditText mDataNascimentoView;
    private TextInputLayout inputDataNascimento;
    private View mLoginFormView;
    private View mProgressView;
    private Usuario usuario;
    private SimpleDraweeView imgIcone;
    private ImageView imgIconeUp;
    private DateFormat formato;
    /**
     * Starts at the current date. onDateSet overwrites the year, month and day, so each later
     * picker opens on the last chosen date rather than on the date loaded from usuario.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Keeps the soft keyboard hidden for this window, then opens the picker through setData.
     */
    private View.OnClickListener dataDialog = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UsuarioActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            UsuarioActivity.this.setData();
        }
    };

    /**
     * Shared by imgIcone and imgIconeUp. The dialog lists gallery first and camera second, and
     * selecionarOpcaoFoto relies on that order when it tests which == 0.
     */
    private View.OnClickListener mudarAvatar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //chamar dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(UsuarioActivity.this);

            CharSequence[] opcoes = {UsuarioActivity.this.getText(R.string.biblioteca_fotos).toString(), UsuarioActivity.this.getText(R.string.camera).toString()};

            builder.setTitle(R.string.enviar_foto);
            builder.setItems(opcoes, selecionarOpcaoFoto);

            AlertDialog alert = builder.create();
            alert.show();
        }
    };

    /**
     * Index 0 (gallery) needs WRITE_EXTERNAL_STORAGE and any other index (camera) needs CAMERA. If
     * the permission is already granted, the picker opens at once; otherwise Nammu asks, and the
     * picker opens only from permissionGranted. On refusal nothing opens and only a debug line is
     * logged. The 0 passed to EasyImage comes back as the type argument of the DefaultCallback in
     * onActivityResult.
     */
    private DialogInterface.OnClickListener selecionarOpcaoFoto = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                int permissionCheck = ContextCompat.checkSelfPermission(UsuarioActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    EasyImage.openGallery(UsuarioActivity.this, 0);
                } else {
                    Nammu.askForPermission(UsuarioActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                        @Override
                        public void permissionGranted() {
                            EasyImage.openGallery(UsuarioActivity.this, 0);
                        }

                        @Override
                        public void permissionRefused() {
                            Log.d("", "Nop");
                        }
                    });
                }
            } else {
                int permissionCheck = ContextCompat.checkSelfPermission(UsuarioActivity.this, Manifest.permission.CAMERA);

                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    EasyImage.openCamera(UsuarioActivity.this, 0);
                } else {
                    Nammu.askForPermission(UsuarioActivity.this, android.Manifest.permission.CAMERA, new PermissionCallback() {
                        @Override
                        public void permissionGranted() {
                            EasyImage.openCamera(UsuarioActivity.this, 0);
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
     * Requires a Usuario under "usuario" in the application bag, because its fields fill the form
     * and its id builds the avatar URL; a missing entry fails with a NullPointerException at the
     * first getter. Also sends a "Usuario" screen view to the analytics tracker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usuario);
        App application = (App) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Usuario");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Set up the login form.
        mEmailView = (AutoCompleteTextView) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Submits on either the layout's custom login action id or IME_NULL (such as Enter
                // on a hardware keyboard). Returning true consumes the event; other actions fall
                // through to default handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptAtualizacao();
                    return true;
                }
                return false;
            }
        });

        mNameView = (EditText) findViewById(R.id.nome);
        mDataNascimentoView = (EditText) findViewById(R.id.dataNascimento);
        inputDataNascimento = (TextInputLayout) findViewById(R.id.inputDataNascimento);
        mDataNascimentoView.setOnClickListener(dataDialog);

        Button mEmailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptAtualizacao();
            }
        });

        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);

        // Used only by updateDate. attemptAtualizacao sends whatever text the field holds, so a
        // date that was loaded and never re-picked is sent in the form getNascimentoStr returned.
        formato = new SimpleDateFormat("dd/MM/yyyy");

        usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
        mNameView.setText(usuario.getNome());
        mEmailView.setText(usuario.getEmail());
        mPasswordView.setText(usuario.getSenha());
        mDataNascimentoView.setText(usuario.getNascimentoStr());

        imgIcone = (SimpleDraweeView) findViewById(R.id.imgIcone);
        imgIcone.setOnClickListener(mudarAvatar);

        imgIconeUp = (ImageView) findViewById(R.id.imgIconeUp);
        imgIconeUp.setOnClickListener(mudarAvatar);

        UsuarioService usuarioService = new UsuarioService(this);
        usuarioService.mostrarAvatar(imgIcone, usuario.getId());

        // Picked images are saved in an "Cylatix" folder under the app's external files dir and
        // are also copied to the public location.
        EasyImage.configuration(this)
                .setImagesFolderName("Cylatix")
                .saveInAppExternalFilesDir()
                .setCopyExistingPicturesToPublicLocation(true);

        // Nammu must be initialised with this activity before selecionarOpcaoFoto calls
        // askForPermission.
        Nammu.init(this);
    }

    /**
     * Forwards every permission result to Nammu, which routes it to the PermissionCallback
     * registered in selecionarOpcaoFoto. Without this, permissionGranted would never be called.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * EasyImage recognises results from the gallery or camera it started. For a picked file that
     * still exists, ReducaoImagemAsyncTask receives the file, imgIconeUp and a listener, and the
     * listener's executar performs the upload.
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
                    ReducaoImagemPostListener reducaoListener = new ReducaoImagemPostListener() {
                        @Override
                        public void executar() {
                            // Reads the bitmap from imgIconeUp's drawable, which is the view
                            // handed to ReducaoImagemAsyncTask. It then swaps the visible avatar
                            // from the remote imgIcone to this local image.
                            Bitmap bitmap = ((BitmapDrawable) imgIconeUp.getDrawable()).getBitmap();
                            imgIconeUp.setVisibility(View.VISIBLE);
                            imgIcone.setVisibility(View.GONE);

                            FotoUpload foto = new FotoUpload();
                            foto.setIdUsuario(usuario.getId());

                            UsuarioService usuarioService = new UsuarioService(UsuarioActivity.this);
                            // The callback is null, so nothing here reacts to the upload result.
                            // The bitmap is turned into Base64 inside UsuarioService.
                            usuarioService.uploadFotoAvatar(bitmap, foto, null);

                            // The avatar URL depends only on the user id (mostrarAvatar/<id>), so
                            // the new picture has the same URL as the old one. Clearing Fresco's
                            // memory and disk caches makes later loads fetch it again instead of
                            // reusing the old copy.
                            ImagePipeline imagePipeline = Fresco.getImagePipeline();
                            imagePipeline.clearMemoryCaches();
                            imagePipeline.clearDiskCaches();
                            imagePipeline.clearCaches();

                            // Sets updateAvatar to true in the application bag as a shared flag
                            // that the avatar was replaced.
                            PurpleBag.getApplicationBag().setAttribute("updateAvatar", true);
                        }
                    };

                    ReducaoImagemAsyncTask reducaoImagemAsyncTask = new ReducaoImagemAsyncTask(UsuarioActivity.this, imgIconeUp, reducaoListener);
                    reducaoImagemAsyncTask.execute(imageFile);
                }
            }

        });
    }

    /**
     * Opens the Holo light picker at the calendar's current year, month and day; the chosen date
     * is delivered to the data listener.
     */
    public void setData() {
        DatePickerDialog datePicker = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_MinWidth, data, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.show();
    }

    /**
     * monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged. For example, March
     * arrives as 2 and prints as 03 in updateDate.
     */
    DatePickerDialog.OnDateSetListener data = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            UsuarioActivity.this.updateDate();
        }
    };

    public void updateDate() {
        // Uses the dd/MM/yyyy format, e.g. 5 March 1990 becomes "05/03/1990". This string is what
        // attemptAtualizacao sends as nascimentoStr.
        mDataNascimentoView.setText(formato.format(calendar.getTime()));
    }

    /**
     * Faz a validação dos campos <br>
     * Atualiza os dados do usuário
     */
    private void attemptAtualizacao() {

        // Reseta os erros
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Recuperando os valores dos campos
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();
        String name = mNameView.getText().toString();
        String dataNascimento = mDataNascimentoView.getText().toString();
        // Checks run in the order password, email, name, birth date, and each failure overwrites
        // focusView. Focus therefore lands on the last failing field in that order: with an empty
        // password and an empty name, both show errors and the name field gets focus.
        boolean cancel = false;
        View focusView = null;
        // Checa a senha, se for válida
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.campo_obrigatorio));
            focusView = mPasswordView;
            cancel = true;
        } else if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.senha_pequena));
            focusView = mPasswordView;
            cancel = true;
        }

        // Checa o email e se é obrigatorio
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.campo_obrigatorio));
            focusView = mEmailView;
            cancel = true;
        } else if (!isEmailValid(email)) {
            mEmailView.setError(getString(R.string.email_invalido));
            focusView = mEmailView;
            cancel = true;
        }

        if (TextUtils.isEmpty(name)) {
            mNameView.setError(getString(R.string.campo_obrigatorio));
            focusView = mNameView;
            cancel = true;
        }

        if (TextUtils.isEmpty(dataNascimento)) {
            mDataNascimentoView.setError(getString(R.string.campo_obrigatorio));
            focusView = mDataNascimentoView;
            cancel = true;
        }

        if (cancel) {
            // Houve erro, o usuário deve corrigir para que dê foco ao campo
            focusView.requestFocus();
        } else {
            // The typed values go into a separate request object carrying the stored user's id.
            // The bag's usuario is changed only after the server reports success.
            final Usuario usuarioWS = new Usuario();
            usuarioWS.setEmail(email);
            usuarioWS.setSenha(password);
            usuarioWS.setNome(name);
            usuarioWS.setNascimentoStr(dataNascimento);
            usuarioWS.setId(usuario.getId());

            UsuarioService usuarioService = new UsuarioService(this);
            usuarioService.atualizar(usuarioWS, new RestServiceListener<Usuario>() {
                @Override
                public void processCallback(JsonContainer resultado, Usuario dados) {
                    // On success, copies the four sent values into the bag's Usuario and closes
                    // the screen. An exception in those steps is printed and the screen stays
                    // open.
                    if (resultado.getSucesso()) {
                        try {
                            usuario.setEmail(usuarioWS.getEmail());
                            usuario.setSenha(usuarioWS.getSenha());
                            usuario.setNome(usuarioWS.getNome());
                            usuario.setNascimentoStr(usuarioWS.getNascimentoStr());
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Treats the server's descricao as the name of a string resource in this
                        // package. getIdentifier returns 0 when no such resource exists, and the
                        // dialog then shows an empty message under the validacao title.
                        int codigoMsg = getResources().getIdentifier(resultado.getDescricao(), "string", getPackageName());
                        String mensagem = codigoMsg == 0 ? "" : (String) getResources().getText(codigoMsg);

                        //mensagem personalizada
                        MensagemAlertDialog.criarMsgDialog(UsuarioActivity.this, UsuarioActivity.this.getText(R.string.validacao).toString(), mensagem).show();
                    }
                }
            });
        }
    }

    private boolean isEmailValid(String email) {
        // TODO implementar uma logica de verifica se o email e valido
        return email.contains("@");
    }

    private boolean isPasswordValid(final String password) {
        // TODO implementar uma logica de verifica se o password é valida
        return password.length() > 4;
    }
}
