/*
 * Entry screen that either resumes a stored session or offers sign-up, login, Facebook login and
 * the terms page. onCreate sets up the Facebook SDK, Fresco and the login widgets, and starts GCM
 * registration in the background, which puts the registration id into the application bag.
 * onResume looks for a locally stored user; if it finds one, it reloads that user from the server,
 * routes onward, reports device info and finishes, and otherwise it reveals the login controls.
 * Facebook login runs from the Graph callback into logarComFace, then loginFB, a profile picture
 * request, and carregarAvatar's upload, local save and navigation.
 */
package com.cylatix.usuario;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;
import br.com.dalsatro.androidcrudutils.util.PropertiesGeneralAndroid;
import br.com.dalsatro.pilot.developer.Developer;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cylatix.R;
import com.cylatix.apresentacao.ApresentacaoActivity;
import com.cylatix.gcm.GcmConfig;
import com.cylatix.principal.PrincipalActivity;
import com.cylatix.service.JsonContainer;
import com.cylatix.service.RestServiceListener;
import com.cylatix.termos.TermosActivity;
import com.cylatix.util.LollipopBitmapMemoryCacheParamsSupplier;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

public class BemvindoActivity extends AppCompatActivity {

	private Button btnCadastro;
	private Button btnLogin;
	private LoginButton buttonFB;
	private CallbackManager callbackManager;
	/**
	 * Profile JSON from the Graph "me" request, set just before logarComFace runs; logarComFace
	 * reads name, id, email and birthday from it.
	 */
	private JSONObject usuarioFace;
	private GoogleCloudMessaging gcm;
	private boolean usuarioLogado;
	private TextView lblSlogan;
	private TextView lblTermos;

	/**
	 * On success it fetches the user's profile with a Graph "me" request and continues in
	 * logarComFace once that completes; cancel and error only print a message, which leaves the
	 * user on this screen.
	 */
	private FacebookCallback callback = new FacebookCallback<LoginResult>() {
		
		@Override
		public void onSuccess(LoginResult result) {
			GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(),new GraphRequest.GraphJSONObjectCallback() {
				
						public void onCompleted(JSONObject objt, GraphResponse rep) {
							usuarioFace=objt;
							logarComFace();
						}
					});
			request.executeAsync();
		}

		@Override
		public void onCancel() {
			System.out.println("cancelado!");
		}

		@Override
		public void onError(FacebookException e) {
			System.out.println("erro!");

		}
	};

	private int tentativas =0;

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The SDK is initialized before setContentView because the layout inflated next contains
		// the Facebook LoginButton.
		FacebookSdk.sdkInitialize(getApplicationContext());

		setContentView(R.layout.bemvindo);

		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Fresco is initialized before any image is loaded through it, with bitmap cache
		// parameters supplied by LollipopBitmapMemoryCacheParamsSupplier from the ActivityManager.
		ImagePipelineConfig imagePipelineConfig = ImagePipelineConfig.newBuilder(getApplicationContext())
				.setBitmapMemoryCacheParamsSupplier(new LollipopBitmapMemoryCacheParamsSupplier(activityManager))
				.build();
		Fresco.initialize(getApplicationContext(), imagePipelineConfig);

		Developer.DEBUG = true;

		// This same callback manager receives registerCallback below and everything
		// onActivityResult forwards, which is how the login result reaches callback.
		callbackManager = CallbackManager.Factory.create();

		buttonFB = (LoginButton) findViewById(R.id.login_button);
		buttonFB.setReadPermissions("public_profile","email","user_friends");
		buttonFB.registerCallback(callbackManager, callback);

		btnCadastro = (Button) findViewById(R.id.btnCadastro);
		btnCadastro.setOnClickListener(cadastrar);

		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(logar);

		lblSlogan = (TextView) findViewById(R.id.lblSlogan);
		lblTermos = (TextView) findViewById(R.id.lblTermos);
		lblTermos.setOnClickListener(abrirTermos);

		// Registration runs off the main thread and stores "gcmId" only when it succeeds, so
		// onResume and logarComFace may read null if they run first.
		registerInBackground();
	}



	@Override
	protected void onResume() {
		super.onResume();

		Usuario usuario = null;
		try {
			usuario = new UsuarioFacade(getApplicationContext()).retrievePrimeiro();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (usuario != null) {
			// A stored user counts as logged in: its id is used to reload the current record from
			// the server, and nothing below runs until that callback arrives.
			UsuarioService api = new UsuarioService(BemvindoActivity.this);
			api.carregar(usuario.getId(), new RestServiceListener<Usuario>() {
				@Override
				public void processCallback(JsonContainer resultado, Usuario usuario) {
					PurpleBag.getApplicationBag().setAttribute("usuario",usuario);
					try {

						// A Class stored under "classNotificacao" takes priority over the main
						// screen; it is cleared after use so a later start goes to
						// PrincipalActivity, and this app's notifications are all cancelled.
						if(PurpleBag.getApplicationBag().getAttribute("classNotificacao") != null) {
							startActivity(new Intent(BemvindoActivity.this,(Class) PurpleBag.getApplicationBag().getAttribute("classNotificacao")));
							PurpleBag.getApplicationBag().setAttribute("classNotificacao",null);

							NotificationManager mNotification = (NotificationManager) BemvindoActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);


							mNotification.cancelAll();
						} else {
							startActivity(new Intent(BemvindoActivity.this, PrincipalActivity.class));
						}


						// Device info sent to the server is the user id, the current locale's
						// language (for example "pt"), the GCM id (null if registration has not
						// finished) and the package versionCode; the null listener means no reply
						// is handled.
						Locale current = getResources().getConfiguration().locale;

						PackageManager manager = getPackageManager();
						PackageInfo pi = manager.getPackageInfo(getPackageName(), 0);

						InfoNotificacao infoNotificacao = new InfoNotificacao();
						infoNotificacao.setIdUsuario(usuario.getId());
						infoNotificacao.setLinguaAPP(current.getLanguage());
						infoNotificacao.setIdChaveAndroid((String) PurpleBag.getApplicationBag().getAttribute("gcmId"));
						infoNotificacao.setVersaoAPP(pi.versionCode);

						UsuarioService service = new UsuarioService(BemvindoActivity.this);
						service.atualizarInfoNotificacao(infoNotificacao, null);

						usuarioLogado =true;

						// Any exception above skips finish, so this screen stays open.
						finish();

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

		} else {
			buttonFB.setVisibility(View.VISIBLE);
			btnCadastro.setVisibility(View.VISIBLE);
			btnLogin.setVisibility(View.VISIBLE);
			lblTermos.setVisibility(View.VISIBLE);
			lblSlogan.setVisibility(View.VISIBLE);

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	private View.OnClickListener cadastrar = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(BemvindoActivity.this, CadastroActivity.class));
		}
	};

	private View.OnClickListener logar = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(BemvindoActivity.this, LoginActivity.class));
		}
	};

	private View.OnClickListener abrirTermos = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(BemvindoActivity.this, TermosActivity.class));
		}
	};

	/**
	 * Server copy of the user logged in through Facebook, set in the loginFB callback;
	 * carregarAvatar's background upload reads its id, so it has to be set before carregarAvatar
	 * runs.
	 */
	private Usuario usuario;


	/**
	 * name and id are required: org.json's getString throws when a key is missing, and the outer
	 * catch then only prints the error, so no login happens. email and birthday are optional,
	 * because a missing key throws inside their own try blocks and the field is just left unset.
	 */
	public void logarComFace(){
		try {
			Usuario user = new Usuario();
			user.setNome(usuarioFace.getString("name"));
			user.setIdFacebook(usuarioFace.getString("id"));
			if(PurpleBag.getApplicationBag().getAttribute("gcmId") != null) {
				user.setChaveAndroid((String) PurpleBag.getApplicationBag().getAttribute("gcmId"));
			}
			Locale current = getResources().getConfiguration().locale;
			user.setLinguaApp(current.getLanguage());
			try {
				if (usuarioFace.getString("email") != null){
					user.setEmail(usuarioFace.getString("email"));
				}
			}catch(Exception erro){}
			try {
				if (usuarioFace.getString("birthday") != null){
					user.setNascimentoStr(usuarioFace.getString("birthday"));
				}
			}catch(Exception erro){}
			UsuarioService api = new UsuarioService(BemvindoActivity.this);
			api.loginFB(user, new RestServiceListener<Usuario>() {
				@Override
				public void processCallback(JsonContainer jsonContainer, Usuario usuario) {
					try{
						PurpleBag.getApplicationBag().setAttribute("usuario",usuario);
						BemvindoActivity.this.usuario = usuario;

						// redirect=false makes the Graph picture endpoint answer with JSON holding
						// data.url instead of the image itself, and that URL is what is read
						// below.
						Bundle params = new Bundle();
						params.putBoolean("redirect", false);
						params.putString("type", "large");
						new GraphRequest(
								AccessToken.getCurrentAccessToken(),
								"me/picture",
								params,
								HttpMethod.GET,
								new GraphRequest.Callback() {
									public void onCompleted(GraphResponse response) {
										try {
											String picUrlString = (String)response.getJSONObject().getJSONObject("data").get("url");
											carregarAvatar(picUrlString);
										}catch (Exception e){
											e.printStackTrace();
										}
									}
								}).executeAsync();

					}catch(Exception erro){
						erro.printStackTrace();
					}
				}
			});
		}catch (Exception erro){
			erro.printStackTrace();
		}
	}

	/**
	 * Only an IOException whose message contains SERVICE_NOT_AVAILABLE causes a retry, after a 600
	 * ms pause; any other failure ends the loop. Because tentativas is incremented before each
	 * attempt and checked after it, there are at most seven attempts: attempt 7 makes tentativas
	 * 7, and 7 <= 6 fails.
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				boolean tentarDeNovo = false;
				// retries while the GCM service reports SERVICE_NOT_AVAILABLE
				do {
					tentarDeNovo = false;
					try {
						tentativas++;
						if (gcm == null) {
							gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
						}
						String gcmId = gcm.register(GcmConfig.GOOGLE_PROJECT_ID);
						PurpleBag.getApplicationBag().setAttribute("gcmId", gcmId);
					} catch (IOException ex) {
						if(ex.getMessage().indexOf("SERVICE_NOT_AVAILABLE") != -1){
							tentarDeNovo = true;
							try {
								Thread.sleep(600);
							} catch (Exception erro){}
						}
						ex.printStackTrace();
					} catch (Exception ex){
						ex.printStackTrace();
					}
				} while(tentarDeNovo && tentativas <=6);
				return msg;
			}
			@Override
			protected void onPostExecute(String msg) {

			}
		}.execute(null, null, null);
	}


	/**
	 * Posts the picture URL and user id as JSON to
	 * rest.ip/rest.project/rs/usuario/uploadFotoAvatarFacebook/ while a progress dialog blocks the
	 * screen. The upload's outcome is not checked: errors are only printed and the background step
	 * always returns null, so navigation follows either way.
	 */
	private void carregarAvatar(final String url){
		new AsyncTask<String, Void, Bitmap>(){
			private ProgressDialog progress;

			@Override
			protected void onPreExecute() {
				progress = new ProgressDialog(BemvindoActivity.this);
				progress.setCanceledOnTouchOutside(false);
				progress.setMessage("");
				progress.show();
			}
			@Override
			protected Bitmap doInBackground(String... params) {
				try {
					JSONObject json = new JSONObject();
					json.put("url",url);
					json.put("idUsuario",usuario.getId());

					StringBuilder sb = new StringBuilder();
					sb.append(PropertiesGeneralAndroid.getKey(BemvindoActivity.this, "rest", "rest.ip"));
					sb.append("/");
					sb.append(PropertiesGeneralAndroid.getKey(BemvindoActivity.this, "rest", "rest.project"));
					sb.append("/rs/usuario/uploadFotoAvatarFacebook/");

					HttpURLConnection conexao = (HttpURLConnection) new URL(sb.toString()).openConnection();
					conexao.setRequestMethod("POST");
					conexao.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					conexao.setDoOutput(true);
					OutputStream saida = conexao.getOutputStream();
					saida.write(json.toString().getBytes("UTF-8"));
					saida.close();
					conexao.getResponseCode();
					conexao.disconnect();
				}catch (Exception e){
					e.printStackTrace();
				}
				return null;
			}
			protected void onPostExecute(Bitmap bit){
				Usuario usuario = (Usuario)PurpleBag.getApplicationBag().getAttribute("usuario");
				progress.dismiss();
				try {
					// Saves the user through UsuarioFacade, the same facade onResume reads with
					// retrievePrimeiro.
					UsuarioFacade uF = new UsuarioFacade(BemvindoActivity.this);
					uF.save(usuario);

					// A null flag means the presentation has not been seen: the flag is set to
					// true, the server is told through atualizarExp with APRESENTACAO, and
					// ApresentacaoActivity opens; any non-null value goes straight to
					// PrincipalActivity.
					if(usuario.getFgViuApresentacao() == null){
						usuario.setFgViuApresentacao(true);

						UsuarioTipoExp ete = new UsuarioTipoExp();
						ete.setIdUsuario(usuario.getId());
						ete.setTipoExpEnum(TipoExpEnum.APRESENTACAO);

						UsuarioService api = new UsuarioService(BemvindoActivity.this);
						api.atualizarExp(ete, null);

						startActivity(new Intent(BemvindoActivity.this, ApresentacaoActivity.class));
					} else {
						startActivity(new Intent(BemvindoActivity.this, PrincipalActivity.class));
					}
					finish();
				}catch (Exception erro) {
				}
			}
		}.execute(url);
	}
}
