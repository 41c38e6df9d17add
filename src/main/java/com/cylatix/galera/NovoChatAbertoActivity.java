/*
 * Creates an open group chat from a name, a radius picked on a slider and an optional photo, once
 * the user's current position is known. onCreate sets up the image pipeline, photo picking, the
 * permission helper and a Google Play services client with a low-power location request; the
 * client connects in onStart and disconnects in onStop. Pressing create runs criarChat, which
 * first checks the application bag for the "posicaoAtualizada" flag. Without it, a dialog leads
 * through the coarse-location permission and a location settings check to buscar, which stores and
 * uploads the last known fix, sets the flag and calls criarChat again. With the flag set,
 * criarChat fills the bag's "novoChat" object, sends it with the photo through ChatService and
 * opens ChatActivity with the returned id.
 */
package com.cylatix.galera;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.cylatix.R;
import com.cylatix.chat.Chat;
import com.cylatix.chat.ChatActivity;
import com.cylatix.chat.ChatService;
import com.cylatix.endereco.Endereco;
import com.cylatix.externo.easyphotopicker.DefaultCallback;
import com.cylatix.externo.easyphotopicker.EasyImage;
import com.cylatix.service.JsonContainer;
import com.cylatix.service.RestServiceListener;
import com.cylatix.usuario.Usuario;
import com.cylatix.usuario.UsuarioService;
import com.cylatix.util.LollipopBitmapMemoryCacheParamsSupplier;
import com.cylatix.util.ReducaoImagemAsyncTask;

import java.io.File;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

/**
 * Serves as its own Play services connection callback, location listener and settings-check result
 * callback. Most listener methods are empty, so the position comes only from getLastLocation.
 */
public class NovoChatAbertoActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        ResultCallback<LocationSettingsResult> {

    private EditText txtNome;
    private SeekBar seekBar;
    private TextView lblKm;
    private Button btnCriar;
    private RelativeLayout layoutFoto;
    private ImageView imgFoto;
    /**
     * Radius in km sent as the chat's raio. It starts at 1 to match the label, and the seek bar
     * sets it to progress times 10, with 0 mapped to 1.
     */
    private Integer distancia;

    /**
     * Set to true once a picked image file exists and stays true afterwards. criarChat reads the
     * photo only when this is set.
     */
    private boolean fgImagem;

    private GoogleApiClient mGoogleApiClient;

    private LocationRequest mLocationRequest;

    private LocationSettingsRequest mLocationSettingsRequest;

    /**
     * Filled by onConnected or buscar, and never overwritten once non-null, so later attempts
     * reuse the first fix found.
     */
    private Location mCurrentLocation;

    /**
     * In this class the interval values only shape mLocationRequest, which is used only to build
     * the settings check request.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 50000;

    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 25000;

    /**
     * Passed to startResolutionForResult and matched in onActivityResult. Every other request code
     * is handed to EasyImage.
     */
    protected final static int REQUEST_CHECK_SETTINGS = 0x1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.novo_chat_aberto);

        //Configura a biblioteca Fresco
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Fresco is initialised each time this screen is created, with a bitmap memory cache
        // supplier built from the ActivityManager.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this.getApplicationContext())
                .setBitmapMemoryCacheParamsSupplier(new LollipopBitmapMemoryCacheParamsSupplier(activityManager))
                .build();

        Fresco.initialize(getApplicationContext(), config);

        txtNome = (EditText)findViewById(R.id.txtNome);
        seekBar = (SeekBar)findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(mudarKm);
        distancia = 1;
        lblKm = (TextView)findViewById(R.id.lblKm);
        // Matches the starting distancia of 1, which is also what seek bar progress 0 maps to.
        lblKm.setText("1 Km");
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

        // Nammu must be initialised with this activity before any askForPermission call in the
        // photo or location dialogs.
        Nammu.init(this);

        buildGoogleApiClient();

        // createLocationRequest must run before buildLocationSettingsRequest, because the builder
        // reads mLocationRequest. Swapping the two calls would add a null request to the settings
        // check.
        createLocationRequest();

        buildLocationSettingsRequest();
    }

    private View.OnClickListener criar = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            criarChat();
        }
    };

    private View.OnClickListener escolherEnvioFoto = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(NovoChatAbertoActivity.this);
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
            // Index 0 is the first dialog item, the photo library, and any other index opens the
            // camera. Request type 0 is passed to EasyImage, and the picked image comes back
            // through the default branch of onActivityResult.
            if(which == 0) {
                //Verifica primeiro se tem permissao ou conforme a versao do Android
                int permissionCheck = ContextCompat.checkSelfPermission(NovoChatAbertoActivity.this, WRITE_EXTERNAL_STORAGE);
                if (permissionCheck == PERMISSION_GRANTED) {
                    EasyImage.openGallery(NovoChatAbertoActivity.this, 0);
                } else {
                    Nammu.askForPermission(NovoChatAbertoActivity.this, WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                        @Override
                        public void permissionGranted() {
                            EasyImage.openGallery(NovoChatAbertoActivity.this, 0);
                        }

                        @Override
                        public void permissionRefused() {
                            // A refused permission is only logged, and the user can tap the photo
                            // area again to retry.
                            Log.d("", "Nop");
                        }
                    });
                }
            } else {
                int permissionCheck = ContextCompat.checkSelfPermission(NovoChatAbertoActivity.this, CAMERA);
                if (permissionCheck == PERMISSION_GRANTED) {
                    EasyImage.openCamera(NovoChatAbertoActivity.this, 0);
                } else {
                    Nammu.askForPermission(NovoChatAbertoActivity.this, CAMERA, new PermissionCallback() {
                        @Override
                        public void permissionGranted() {
                            EasyImage.openCamera(NovoChatAbertoActivity.this, 0);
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
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            // The system location-settings dialog returns here. Only RESULT_OK continues; any
            // other result code stops chat creation until create is pressed again.
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode){
                    case Activity.RESULT_OK:
                        // buscar runs on the main thread one second after the settings were
                        // accepted, and then reads the last known location.
                        final Handler handler = new Handler();
                        handler.postDelayed(buscar, 1000);
                        break;
                }
                break;
            default:
                //Chamada de retorno do ImagePicker
                EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
                    @Override
                    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                    }

                    @Override
                    public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                        if(imageFile.exists()) {
                            fgImagem = true;
                            // Clearing the drawable means criarChat finds no BitmapDrawable, and
                            // so sends no photo, until ReducaoImagemAsyncTask places its reduced
                            // image in imgFoto.
                            imgFoto.setImageDrawable(null);
                            new ReducaoImagemAsyncTask(NovoChatAbertoActivity.this, imgFoto).execute(imageFile);
                            imgFoto.setVisibility(View.VISIBLE);
                            // The image view replaces the placeholder layout, and both stay
                            // clickable to pick another photo.
                            layoutFoto.setVisibility(View.INVISIBLE);
                        }
                    }
                });

                break;
        }
    }


    private SeekBar.OnSeekBarChangeListener mudarKm = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // For example, progress 3 gives 30 Km and progress 0 gives 0, which becomes 1 Km.
            distancia = progress * 10;
            if(distancia == 0)
                distancia = 1;

            lblKm.setText(String.valueOf(distancia) + " Km");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };


    /**
     * Forwards permission results to Nammu so that the PermissionCallback passed to
     * askForPermission gets called.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Validates the name, then either starts the location flow or builds and sends the chat. The
     * second path runs either directly or through buscar once the position has been stored.
     */
    private void criarChat() {

        if (TextUtils.isEmpty(txtNome.getText())) {
            txtNome.setError(getString(R.string.campo_obrigatorio));
            txtNome.requestFocus();
        } else {

            final Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");

            if(PurpleBag.getApplicationBag().getAttribute("posicaoAtualizada") == null) { //Verifica se já atualiza a posição atual do usuario
                // This path does not create the chat itself. buscar calls criarChat again after
                // storing the position, and only if a location was found.
                obterLocalizacao();
            } else {
                // "novoChat" must hold a Chat object when this runs. The success callback below
                // replaces it with Boolean true.
                Chat chat = (Chat) PurpleBag.getApplicationBag().getAttribute("novoChat");

                // The epicentre is the position that buscar stored on the user object, with
                // latitude and longitude only.
                chat.setEpicentro(usuario.getUltimaPosicao());
                chat.setIdUsuarioCriador(usuario.getId());
                chat.setRaio(distancia);
                chat.setNome(txtNome.getText().toString());

                // Stays null when no photo was picked, or while the picked one is still being
                // reduced.
                Bitmap bitmap = null;
                if (fgImagem && imgFoto.getDrawable() instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) imgFoto.getDrawable()).getBitmap();
                }

                // bitmap is null when no photo is available, and it is sent together with the
                // chat. The returned data is the new chat id, which ChatActivity reads from the
                // bag.
                new ChatService(this).novoChatGalera(bitmap, chat, new RestServiceListener<String>() {
                    @Override
                    public void processCallback(JsonContainer serviceResult, String data) {
                        PurpleBag.getApplicationBag().setAttribute("novoChat", true);
                        PurpleBag.getApplicationBag().setAttribute("idChat", data);
                        startActivity(new Intent(NovoChatAbertoActivity.this, ChatActivity.class));
                    }
                });
            }
        }
    }

    /**
     * Asks whether to enable location. Only the positive button continues, to the permission check
     * and then checkLocationSettings, while the negative button leaves things as they are.
     */
    private void obterLocalizacao() {

        DialogInterface.OnClickListener dialogAtivarLocalizacao = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int opcao) {
                switch (opcao) {

                    case DialogInterface.BUTTON_POSITIVE:
                        try {
                            final int permissionCheck = ContextCompat.checkSelfPermission(NovoChatAbertoActivity.this, ACCESS_COARSE_LOCATION);
                            if (permissionCheck == PERMISSION_GRANTED) {
                                checkLocationSettings();
                            } else {
                                // The permission prompt is asynchronous, so the settings check
                                // runs from permissionGranted once the user accepts.
                                Nammu.askForPermission(NovoChatAbertoActivity.this, ACCESS_COARSE_LOCATION, new PermissionCallback() {
                                    @Override
                                    public void permissionGranted() {
                                        //Executa a função de encontrar localização
                                        checkLocationSettings();
                                    }

                                    @Override
                                    public void permissionRefused() {
                                        Log.d("", "Nop");
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        //Nada a fazer
                        break;
                }
            }
        };

        AlertDialog.Builder ativarLocalizacao = new AlertDialog.Builder(this);
        ativarLocalizacao.setTitle(getText(R.string.confirmacao));
        ativarLocalizacao.setMessage(getText(R.string.localizacao_nao_ativada)).setPositiveButton(getText(R.string.sim), dialogAtivarLocalizacao)
                .setNegativeButton(getText(R.string.nao), dialogAtivarLocalizacao).show();
    }

    /**
     * Registers this activity for both connection callbacks and adds only the LocationServices
     * API. The client is connected from onStart.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        // Low-power priority asks only for coarse accuracy, which matches the
        // ACCESS_COARSE_LOCATION permission requested in obterLocalizacao.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
    }

    protected void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Keeps a fix that was already found instead of replacing it on reconnect. Without the
        // location permission there is none to read yet.
        if (mCurrentLocation == null && ContextCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED) {
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
    }

    /**
     * This callback and the listener and failure callbacks below are empty, so a suspended or
     * failed connection produces no message and buscar may find no location.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Resolves the position and, if one exists, stores it on the user, uploads it and re-enters
     * criarChat.
     */
    private Runnable buscar = new Runnable() {
        @Override
        public void run() {
            // This covers the case where onConnected ran before the permission was granted or
            // found no fix.
            if (mCurrentLocation == null) {
                mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            }

            // If there is still no fix, nothing happens and the flag stays unset, so pressing
            // create again restarts the dialog flow.
            if(mCurrentLocation != null) {
                // Setting the flag before calling criarChat makes that call take the branch that
                // builds and sends the chat.
                PurpleBag.getApplicationBag().setAttribute("posicaoAtualizada", true);

            /*
            Atualiza a posica no usuário, e ao atualizar ja envia o chat vinculado ao usuario criador
             */

                Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
                // Each run replaces the user's last position with a new Endereco holding only the
                // latitude and longitude of the fix.
                usuario.setUltimaPosicao(new Endereco());

                //AGORA SO TEMOS NIVEL DE DISTANCIA BAIXO

                usuario.getUltimaPosicao().setLatitude(mCurrentLocation.getLatitude());
                usuario.getUltimaPosicao().setLongitude(mCurrentLocation.getLongitude());

                // The update object carries only the id and the position. The null listener means
                // the response is not handled here.
                Usuario usuPos = new Usuario();
                usuPos.setId(usuario.getId());
                usuPos.setUltimaPosicao(usuario.getUltimaPosicao());

                UsuarioService usuarioService = new UsuarioService(NovoChatAbertoActivity.this);
                usuarioService.atualizarInfoLocal(usuPos, null);

                criarChat();
            }
        }
    };



    /**
     * The check is asynchronous, and its result is delivered to onResult because this activity is
     * the callback.
     */
    protected void checkLocationSettings(){

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, mLocationSettingsRequest);
        result.setResultCallback(this);
    }


    @Override
    public void onResult(@NonNull LocationSettingsResult result) {
        final Status status = result.getStatus();

        // SUCCESS schedules buscar one second later. RESOLUTION_REQUIRED opens the system dialog,
        // whose answer returns to onActivityResult with REQUEST_CHECK_SETTINGS. Any other status
        // code ends the flow silently.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                final Handler handler = new Handler();
                handler.postDelayed(buscar, 1000);
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    status.startResolutionForResult(
                            NovoChatAbertoActivity.this,
                            REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException e) {

                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // getLastLocation and the settings check need a connected client, so they only work
        // between onStart and onStop.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }
}
