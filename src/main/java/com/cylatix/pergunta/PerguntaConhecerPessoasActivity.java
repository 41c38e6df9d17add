/*
 * Lets the user choose a ConhecerPessoasStatus (CONHECER_AMIZADES, CONHECER_PAQUERA or
 * NAO_CONHECER) and, for CONHECER_PAQUERA, a SexoEnum value. Each choice is written straight onto
 * the Usuario taken from the shared bag. Each group of three cards behaves like a radio group:
 * tapping a card shades it and whitens its two siblings. Choosing CONHECER_PAQUERA reveals the sex
 * group, while the other two status cards hide it and clear any sex already chosen. The answer
 * button validates the choice, then saves the user through UsuarioService and closes the screen.
 */
package com.cylatix.pergunta;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.cylatix.R;
import com.cylatix.usuario.ConhecerPessoasStatusEnum;
import com.cylatix.usuario.SexoEnum;
import com.cylatix.usuario.Usuario;
import com.cylatix.usuario.UsuarioService;
import com.cylatix.util.LollipopBitmapMemoryCacheParamsSupplier;

public class PerguntaConhecerPessoasActivity extends AppCompatActivity {

    private CardView cardAmigos;

    private RelativeLayout namoroLayout;

    private CardView cardNamoro;

    private CardView cardNao;

    private CardView cardMenina;

    private CardView cardMenino;

    private CardView cardAmbos;

    private Button btnResponder;

    private TextView lblOla;

    /**
     * Selections are written onto this object as soon as a card is tapped, before any validation
     * or server call.
     */
    private Usuario usuario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.pergunta_conhecer_pessoas);

        ActivityManager activityManager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(getApplicationContext())
                .setBitmapMemoryCacheParamsSupplier(
                        new LollipopBitmapMemoryCacheParamsSupplier(activityManager))
                .build();
        Fresco.initialize(getApplicationContext(), config);

        // The listener fields are field initialisers, so they already exist when onCreate attaches
        // them here.
        cardAmigos = (CardView) findViewById(R.id.cardAmigos);
        cardAmigos.setOnClickListener(selecionarAmigos);

        cardNamoro = (CardView) findViewById(R.id.cardNamoro);
        cardNamoro.setOnClickListener(selecionarNamoro);

        cardNao = (CardView) findViewById(R.id.cardNao);
        cardNao.setOnClickListener(selecionarNao);

        cardMenina = (CardView) findViewById(R.id.cardMenina);
        cardMenina.setOnClickListener(selecionarMenina);

        cardMenino = (CardView) findViewById(R.id.cardMenino);
        cardMenino.setOnClickListener(selecionarMenino);

        cardAmbos = (CardView) findViewById(R.id.cardAmbos);
        cardAmbos.setOnClickListener(selecionarAmbos);

        btnResponder = (Button) findViewById(R.id.btnResponder);
        btnResponder.setOnClickListener(responder);

        namoroLayout = (RelativeLayout) findViewById(R.id.namoroLayout);

        this.usuario = (Usuario)PurpleBag.getApplicationBag().getAttribute("usuario");

        lblOla = (TextView) findViewById(R.id.lblOla);

        // Greets the user by the first space-separated word of their name. For example, "first
        // second" gives the ola text followed by " first ". getNome() must not be null.
        lblOla.setText(this.getString(R.string.ola) + " " + this.usuario.getNome().split(" ")[0] + " ");

    }

    private View.OnClickListener selecionarAmigos = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The shaded card marks the current choice. The other two in its group turn white, so
            // only one card looks selected.
            cardAmigos.setBackgroundColor(getResources().getColor(R.color.cinza_muito_claro));
            cardNamoro.setBackgroundColor(getResources().getColor(R.color.branco));
            cardNao.setBackgroundColor(getResources().getColor(R.color.branco));

            usuario.setConhecerPessoasStatus(ConhecerPessoasStatusEnum.CONHECER_AMIZADES);

            // Leaving CONHECER_PAQUERA clears the sex and hides its group, so an earlier sex
            // choice is not saved with another status.
            usuario.setConhecerPessoasSexo(null);
            namoroLayout.setVisibility(View.INVISIBLE);

        }
    };

    private View.OnClickListener selecionarNamoro = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            cardAmigos.setBackgroundColor(getResources().getColor(R.color.branco));
            cardNamoro.setBackgroundColor(getResources().getColor(R.color.cinza_muito_claro));
            cardNao.setBackgroundColor(getResources().getColor(R.color.branco));

            usuario.setConhecerPessoasStatus(ConhecerPessoasStatusEnum.CONHECER_PAQUERA);

            // Shows the sex group but keeps any sex chosen earlier, and responder accepts that
            // earlier choice as it is.
            namoroLayout.setVisibility(View.VISIBLE);

        }
    };

    private View.OnClickListener selecionarNao = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            cardAmigos.setBackgroundColor(getResources().getColor(R.color.branco));
            cardNamoro.setBackgroundColor(getResources().getColor(R.color.branco));
            cardNao.setBackgroundColor(getResources().getColor(R.color.cinza_muito_claro));

            usuario.setConhecerPessoasStatus(ConhecerPessoasStatusEnum.NAO_CONHECER);

            usuario.setConhecerPessoasSexo(null);
            namoroLayout.setVisibility(View.INVISIBLE);

        }
    };

    private View.OnClickListener selecionarMenina = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            cardMenina.setBackgroundColor(getResources().getColor(R.color.cinza_muito_claro));
            cardMenino.setBackgroundColor(getResources().getColor(R.color.branco));
            cardAmbos.setBackgroundColor(getResources().getColor(R.color.branco));

            // Changes only the sex field and leaves the status untouched. The same pattern holds
            // for the other two sex cards.
            usuario.setConhecerPessoasSexo(SexoEnum.FEMININO);

        }
    };

    private View.OnClickListener selecionarMenino = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            cardMenina.setBackgroundColor(getResources().getColor(R.color.branco));
            cardMenino.setBackgroundColor(getResources().getColor(R.color.cinza_muito_claro));
            cardAmbos.setBackgroundColor(getResources().getColor(R.color.branco));

            usuario.setConhecerPessoasSexo(SexoEnum.MASCULINO);

        }
    };

    private View.OnClickListener selecionarAmbos = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            cardMenina.setBackgroundColor(getResources().getColor(R.color.branco));
            cardMenino.setBackgroundColor(getResources().getColor(R.color.branco));
            cardAmbos.setBackgroundColor(getResources().getColor(R.color.cinza_muito_claro));

            usuario.setConhecerPessoasSexo(SexoEnum.AMBOS);

        }
    };

    private View.OnClickListener responder = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Submission is blocked when no status is chosen, or when CONHECER_PAQUERA is chosen
            // with no sex. For example, CONHECER_AMIZADES with a null sex passes, while
            // CONHECER_PAQUERA with a null sex shows the dialog.
            if ( usuario.getConhecerPessoasStatus() == null || (
                    usuario.getConhecerPessoasStatus() != null &&
                            usuario.getConhecerPessoasStatus().equals(ConhecerPessoasStatusEnum.CONHECER_PAQUERA) &&
                            usuario.getConhecerPessoasSexo() == null
                )) {

                AlertDialog.Builder builder = new AlertDialog.Builder(PerguntaConhecerPessoasActivity.this);
                builder.setTitle(getText(R.string.validacao));
                // The dialog only informs the user. Its OK button has no listener, so the screen
                // stays open for another choice.
                builder.setMessage(getText(R.string.selecione_opcao))
                        .setPositiveButton(getText(R.string.ok),null)
                        .show();

            } else {

                // Saves with a null callback and finishes at once, so a failed update is not
                // reported on this screen.
                UsuarioService usuarioService = new UsuarioService(PerguntaConhecerPessoasActivity.this);
                usuarioService.atualizar(usuario, null);
                PerguntaConhecerPessoasActivity.this.finish();
            }


        }
    };
}
