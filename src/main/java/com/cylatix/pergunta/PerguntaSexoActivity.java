/*
 * Asks the user held in the application bag under "usuario" for a gender through three tappable
 * cards, then saves the answer. onCreate initializes Fresco, wires a listener to each card and to
 * the answer button, and greets the user by first name. Each card listener highlights its own card
 * and writes the matching SexoEnum onto that Usuario. The answer button then either asks for a
 * choice, while the gender is still null, or sends the Usuario to UsuarioService and closes the
 * screen.
 */
package com.cylatix.pergunta;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.cylatix.R;
import com.cylatix.usuario.SexoEnum;
import com.cylatix.usuario.Usuario;
import com.cylatix.usuario.UsuarioService;
import com.cylatix.util.LollipopBitmapMemoryCacheParamsSupplier;

public class PerguntaSexoActivity extends AppCompatActivity {

    private CardView cardMenina;
    private CardView cardMenino;
    private CardView cardNao;
    private Button btnResponder;
    private TextView lblOla;
    private Usuario usuario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pergunta_sexo);

        // Fresco is initialized with the application context and a pipeline whose bitmap memory
        // cache parameters come from LollipopBitmapMemoryCacheParamsSupplier, built from the
        // ActivityManager.
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ImagePipelineConfig imagePipelineConfig = ImagePipelineConfig.newBuilder(getApplicationContext())
                .setBitmapMemoryCacheParamsSupplier(new LollipopBitmapMemoryCacheParamsSupplier(activityManager))
                .build();

        Fresco.initialize(getApplicationContext(), imagePipelineConfig);

        cardMenina = (CardView) findViewById(R.id.cardMenina);
        cardMenina.setOnClickListener(selecionarMenina);

        cardMenino = (CardView) findViewById(R.id.cardMenino);
        cardMenino.setOnClickListener(selecionarMenino);

        cardNao = (CardView) findViewById(R.id.cardNao);
        cardNao.setOnClickListener(selecionarNao);

        btnResponder = (Button) findViewById(R.id.btnResponder);
        btnResponder.setOnClickListener(responder);

        // The bag must hold a Usuario under "usuario" before this screen opens, since the greeting
        // below calls getNome on it at once and every listener writes to it.
        usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");

        lblOla  = (TextView) findViewById(R.id.lblOla);
        // Only the first space-separated word of the name is shown: for "Ana Lima" the label reads
        // the ola text, a space, "Ana" and a trailing space; a name with no space is shown whole.
        lblOla.setText(getString(R.string.ola) + " " + usuario.getNome().split(" ")[0] + " ");

    }

    /**
     * Every selection listener sets all three card colours, so only the tapped card carries
     * cinza_muito_claro and the others return to branco, whatever was picked before.
     */
    private View.OnClickListener selecionarMenina = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cardMenina.setBackgroundColor(getResources().getColor(R.color.cinza_muito_claro));
            cardMenino.setBackgroundColor(getResources().getColor(R.color.branco));
            cardNao.setBackgroundColor(getResources().getColor(R.color.branco));
            usuario.setSexo(SexoEnum.FEMININO);
        }
    };

    private View.OnClickListener selecionarMenino = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cardMenina.setBackgroundColor(getResources().getColor(R.color.branco));
            cardMenino.setBackgroundColor(getResources().getColor(R.color.cinza_muito_claro));
            cardNao.setBackgroundColor(getResources().getColor(R.color.branco));
            usuario.setSexo(SexoEnum.MASCULINO);
        }
    };

    private View.OnClickListener selecionarNao = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cardMenina.setBackgroundColor(getResources().getColor(R.color.branco));
            cardMenino.setBackgroundColor(getResources().getColor(R.color.branco));
            cardNao.setBackgroundColor(getResources().getColor(R.color.cinza_muito_claro));
            // NAO_INFORMADO is still a non-null value, so choosing this card lets the answer
            // button proceed.
            usuario.setSexo(SexoEnum.NAO_INFORMADO);

        }
    };

    private View.OnClickListener responder = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The check looks at the stored gender, not at whether a card was tapped, so a Usuario
            // that already had one set passes without any tap.
            if (usuario.getSexo() == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PerguntaSexoActivity.this);
                builder.setTitle(getText(R.string.validacao));
                builder.setMessage(getText(R.string.selecione_opcao)).setPositiveButton(getText(R.string.ok), null).show();
            } else {
                UsuarioService service = new UsuarioService(PerguntaSexoActivity.this);
                // No listener is passed, and finish runs right after the call without looking at
                // its outcome.
                service.atualizar(usuario, null);
                finish();
            }
        }
    };

}
