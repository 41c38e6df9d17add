/*
 * Checks the typed e-mail and password on the device, then sends them to UsuarioService.login
 * together with the app's stored gcmId and the device language. The reply goes to concluirEntrada.
 * On a refusal it shows the server's message in a dialog. On success it saves the user locally,
 * reports the presentation the first time, and opens the next screen in a fresh task.
 * novoUsuarioWS and concluirEntrada are static and take the activity as an argument, so they keep
 * no state of this screen.
 */
package com.cylatix.usuario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.cylatix.R;
import com.cylatix.apresentacao.ApresentacaoActivity;
import com.cylatix.principal.PrincipalActivity;
import com.cylatix.service.JsonContainer;
import com.cylatix.service.RestServiceListener;
import com.cylatix.util.MensagemAlertDialog;

import java.util.Locale;

/**
 * Login with e-mail and password. A refused login shows the server's message.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText mEmailView;
    private EditText mPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        mEmailView = (EditText) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);
        Button mEmailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
    }

    /**
     * Clears old errors first, so that only the problems of the current input show. The password
     * is checked before the e-mail, so when both fail, focusView ends on the e-mail field while
     * both fields keep their errors. For example, "ana" with "abc" marks both fields and focuses
     * the e-mail. The request goes out only when neither check failed.
     */
    private void attemptLogin() {
        mEmailView.setError(null);
        mPasswordView.setError(null);

        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();
        View focusView = null;

        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.campo_obrigatorio));
            focusView = mPasswordView;
        } else if (!isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.senha_pequena));
            focusView = mPasswordView;
        }

        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.campo_obrigatorio));
            focusView = mEmailView;
        } else if (!isEmailValid(email)) {
            mEmailView.setError(getString(R.string.email_invalido));
            focusView = mEmailView;
        }

        if (focusView != null) {
            focusView.requestFocus();
        } else {
            Usuario usuarioWS = novoUsuarioWS();
            usuarioWS.setEmail(email);
            usuarioWS.setSenha(password);
            // The login runs asynchronously. LoginActivity.this is needed because inside the
            // anonymous listener "this" is the listener itself.
            new UsuarioService(this).login(usuarioWS, new RestServiceListener<Usuario>() {
                @Override
                public void processCallback(JsonContainer resultado, Usuario usuario) {
                    concluirEntrada(LoginActivity.this, resultado, usuario);
                }
            });
        }
    }

    /**
     * Only looks for an '@', so "a@" passes and "ana" fails. An empty value has already been
     * caught before this is called.
     */
    static boolean isEmailValid(String email) {
        return email.contains("@");
    }

    /**
     * Needs more than four characters: "abcde" passes, "abcd" fails.
     */
    static boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    /**
     * A user to send with the app's gcmId and language, as the Facebook login sends them.
     */
    static Usuario novoUsuarioWS() {
        Usuario usuarioWS = new Usuario();
        // The key comes from the application-wide bag, which every thread shares.
        usuarioWS.setChaveAndroid((String) PurpleBag.getApplicationBag().getAttribute("gcmId"));
        // Sends only the language code, for example "pt" for a Portuguese locale, without the
        // country.
        usuarioWS.setLinguaApp(Locale.getDefault().getLanguage());
        return usuarioWS;
    }

    /**
     * Keeps the accepted user in the bag and the local store and opens the presentation the first
     * time, else the main screen, as the only task left; a refusal shows the server's message.
     */
    static void concluirEntrada(Activity activity, JsonContainer resultado, Usuario usuario) {
        if (!resultado.getSucesso()) {
            // The server's description is used as the name of a string resource. getIdentifier
            // returns 0 when no such resource exists, and then the dialog still shows, with only
            // the title and an empty message.
            int codigoMsg = activity.getResources().getIdentifier(resultado.getDescricao(), "string", activity.getPackageName());
            String mensagem = codigoMsg == 0 ? "" : activity.getString(codigoMsg);
            MensagemAlertDialog.criarMsgDialog(activity, activity.getString(R.string.validacao), mensagem).show();
            return;
        }
        // A failure to save locally is only logged, and the user still moves on to the next
        // screen.
        try {
            new UsuarioFacade(activity).save(usuario);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Class proxima = PrincipalActivity.class;
        // A null flag means the presentation was never seen. The flag is set on this object, and
        // the server is told about APRESENTACAO with a null listener, so its reply is not handled.
        if (usuario.getFgViuApresentacao() == null) {
            usuario.setFgViuApresentacao(true);
            UsuarioTipoExp ete = new UsuarioTipoExp();
            ete.setIdUsuario(usuario.getId());
            ete.setTipoExpEnum(TipoExpEnum.APRESENTACAO);
            new UsuarioService(activity).atualizarExp(ete, null);
            proxima = ApresentacaoActivity.class;
        }
        Intent intent = new Intent(activity, proxima);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to the login.
        // finish() also ends this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
