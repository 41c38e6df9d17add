/*
 * Starts the question flow. The yes button loads the user's questions from the server and stores
 * them in the shared bag under "perguntas", then opens PerguntaActivity, which consumes that
 * queue. The no text closes the screen.
 */
package com.cylatix.pergunta;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.cylatix.R;
import com.cylatix.service.JsonContainer;
import com.cylatix.service.RestServiceListener;
import com.cylatix.usuario.Usuario;

import java.util.Arrays;
import java.util.LinkedList;

public class PerguntaIntroducaoActivity extends AppCompatActivity {

    private Button btnSim;

    private TextView txtNao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.pergunta_introducao);

        btnSim = (Button) findViewById(R.id.btnSim);
        btnSim.setOnClickListener(clickSim);

        txtNao = (TextView) findViewById(R.id.txtNao);
        txtNao.setOnClickListener(clickNao);

    }

    private View.OnClickListener clickSim = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Usuario usuario = (Usuario)PurpleBag.getApplicationBag().getAttribute("usuario");

            PerguntaService pService = new PerguntaService(PerguntaIntroducaoActivity.this);

            pService.carregarPerguntas(usuario.getId(), new RestServiceListener<Pergunta[]>() {

                @Override
                public void processCallback(JsonContainer resultado, Pergunta[] resultadoList) {
                    // A list from Arrays.asList alone has a fixed size. Copying it into a
                    // LinkedList lets PerguntaActivity remove the head and insert at index 0.
                    PurpleBag.getApplicationBag().setAttribute("perguntas", new LinkedList<Pergunta>( Arrays.asList(resultadoList) ) );
                    startActivity(new Intent(PerguntaIntroducaoActivity.this, PerguntaActivity.class));
                    // Finishing right after starting the question screen means pressing back there
                    // does not return here.
                    finish();
                }

            });

        }
    };

    private View.OnClickListener clickNao = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

}
