/*
 * Collects the sign-up form, checks it locally, and sends a new user through UsuarioService, whose
 * reply goes to LoginActivity.concluirEntrada. The birth-date field is filled only through a date
 * picker, which writes into a shared Calendar that also sets where the picker opens next time.
 * Validation checks the password, then the e-mail, the name and the birth date. Each failing field
 * gets its error, and the request is sent only when none fails.
 */
package com.cylatix.usuario;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.cylatix.R;
import com.cylatix.service.JsonContainer;
import com.cylatix.service.RestServiceListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Sign-up: name, e-mail, password and birth date. An e-mail already in use shows the server's
 * message.
 */
public class CadastroActivity extends AppCompatActivity {

    private EditText mNameView;
    private EditText mEmailView;
    private EditText mPasswordView;
    private EditText mDataNascimentoView;
    /**
     * Shared by the picker and its listener, so the picker reopens on the last chosen date, or on
     * today before any choice.
     */
    private final Calendar calendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cadastro);

        mNameView = (EditText) findViewById(R.id.nome);
        mEmailView = (EditText) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);
        mDataNascimentoView = (EditText) findViewById(R.id.dataNascimento);
        mDataNascimentoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field data is set when the activity is constructed, so it exists
                // before any click reaches here.
                new DatePickerDialog(CadastroActivity.this, android.R.style.Theme_Holo_Light_Dialog_MinWidth, data,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        Button mCadastrarButton = (Button) findViewById(R.id.email_sign_in_button);
        mCadastrarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptCadastro();
            }
        });
    }

    private DatePickerDialog.OnDateSetListener data = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based, as Calendar.set expects: picking 5 March 1990 gives 2,
            // and the field shows "05/03/1990".
            calendar.set(year, monthOfYear, dayOfMonth);
            mDataNascimentoView.setText(new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime()));
        }
    };

    private void attemptCadastro() {
        // Errors from an earlier attempt are cleared, so a field fixed since then shows no stale
        // message.
        mEmailView.setError(null);
        mPasswordView.setError(null);
        mNameView.setError(null);
        mDataNascimentoView.setError(null);

        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();
        String name = mNameView.getText().toString();
        String dataNascimento = mDataNascimentoView.getText().toString();
        View focusView = null;

        // Every failing check overwrites focusView, so focus lands on the last failing field in
        // check order. With an empty password and an empty name, the name field takes focus.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.campo_obrigatorio));
            focusView = mPasswordView;
        } else if (!LoginActivity.isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.senha_pequena));
            focusView = mPasswordView;
        }

        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.campo_obrigatorio));
            focusView = mEmailView;
        } else if (!LoginActivity.isEmailValid(email)) {
            mEmailView.setError(getString(R.string.email_invalido));
            focusView = mEmailView;
        }

        if (TextUtils.isEmpty(name)) {
            mNameView.setError(getString(R.string.campo_obrigatorio));
            focusView = mNameView;
        }

        if (TextUtils.isEmpty(dataNascimento)) {
            mDataNascimentoView.setError(getString(R.string.campo_obrigatorio));
            focusView = mDataNascimentoView;
        }

        // A null focusView means every check passed, and only then is a request sent.
        if (focusView != null) {
            focusView.requestFocus();
        } else {
            Usuario usuarioWS = LoginActivity.novoUsuarioWS();
            usuarioWS.setNome(name);
            usuarioWS.setEmail(email);
            usuarioWS.setSenha(password);
            // The birth date goes as the dd/MM/yyyy text the picker wrote.
            usuarioWS.setNascimentoStr(dataNascimento);
            new UsuarioService(this).novo(usuarioWS, new RestServiceListener<Usuario>() {
                @Override
                public void processCallback(JsonContainer resultado, Usuario usuario) {
                    // Success and refusal both go to the same handler LoginActivity uses, so
                    // sign-up ends like a login.
                    LoginActivity.concluirEntrada(CadastroActivity.this, resultado, usuario);
                }
            });
        }
    }
}
