/*
 * Shows one question from a shared queue stored in the application bag under "perguntas", taking
 * it off the head and listing its answers in a RecyclerView. Tapping an answer sends it to the
 * backend through PerguntaService and marks it selected. It also sets refresh flags in the bag and
 * adds the answer's interest, with weight 1, to the user held there. A single-choice question then
 * stops accepting taps. The "next" menu item opens a fresh instance of this activity while
 * questions remain and always finishes the current one, so each screen consumes one question.
 */
package com.cylatix.pergunta;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cylatix.R;
import com.cylatix.application.App;
import com.cylatix.interesse.InteressePeso;
import com.cylatix.usuario.Usuario;
import com.cylatix.util.LollipopBitmapMemoryCacheParamsSupplier;
import com.cylatix.util.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

/* Exibição da pergunta */
public class PerguntaActivity extends AppCompatActivity {

    private TextView txtTitulo;

    private RecyclerView mRecyclerView;

    private RecyclerView.Adapter mAdapter;

    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * This is the question on screen. It is also handed back through the non-configuration
     * instance so a recreated screen can show it again.
     */
    private Pergunta pergunta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.pergunta);

        ActivityManager activityManager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);


        // Fresco is configured with a bitmap memory cache supplied by
        // LollipopBitmapMemoryCacheParamsSupplier, built from the ActivityManager, before any
        // adapter needs images.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(getApplicationContext())
                .setBitmapMemoryCacheParamsSupplier(
                        new LollipopBitmapMemoryCacheParamsSupplier(activityManager))
                .build();
        Fresco.initialize(getApplicationContext(), config);

        App application = (App) getApplication();
        // Reports a screen view named "Pergunta" to the app's default analytics tracker each time
        // the screen is created.
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Pergunta");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        txtTitulo = (TextView) findViewById(R.id.txtTitutlo);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerPergunta);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // on click da lista de respostas
        final ClickRespostaListener click = new ClickRespostaListener() {

            @Override
            public void onItemClick(View view, int position) {

                // Only a null flag counts as open. Once a single-choice answer is taken the flag
                // becomes true, and any later call does nothing.
                if ( this.getPerguntaDesativa() == null ) {

                    // The tapped position is used directly as an index into the question's answer
                    // list.
                    Resposta resposta = pergunta.getRespostas().get(position);

                    // Sets the atualizarFeed and atualizarGrupo flags in the shared bag for
                    // screens that read them.
                    PurpleBag.getApplicationBag().setAttribute("atualizarFeed", true);
                    PurpleBag.getApplicationBag().setAttribute("atualizarGrupo", true);

                    Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");

                    RespostaUsuario respostaUsuario = new RespostaUsuario();
                    respostaUsuario.setIdPergunta(pergunta.getId());
                    respostaUsuario.setIdResposta(resposta.getId());
                    respostaUsuario.setIdUsuario(usuario.getId());

                    // The answer is posted with a null callback, so this screen neither waits for
                    // nor reacts to the server's reply.
                    PerguntaService perguntaService = new PerguntaService(PerguntaActivity.this);

                    // inserindo a resposta no backend
                    perguntaService.responderPergunta(respostaUsuario, null);

                    // Updates the model first, then redraws only that row so the adapter can show
                    // the selection.
                    resposta.setSelecionada(true);

                    mAdapter.notifyItemChanged(position);

                    // marcar apenas uma resposta (padrão) ou múltiplas respostas
                    if (pergunta.getFgMultiplaEscolha() == null || !pergunta.getFgMultiplaEscolha()) {

                        // A question is single choice when fgMultiplaEscolha is null or false.
                        // Detaching the touch listener stops further taps from arriving, and the
                        // flag makes any call that still reaches here return without effect.
                        mRecyclerView.removeOnItemTouchListener(this.getRecyclerItemClickListener());

                        this.setPerguntaDesativa(true);
                    }

                    // Any failure while copying the interest is ignored, such as an answer with no
                    // interesse. The answer already sent and shown on screen stays as it is.
                    try {

                        InteressePeso intePesoUsu = new InteressePeso();
                        intePesoUsu.setNome(resposta.getInteresse().getNome());
                        intePesoUsu.setChave(resposta.getInteresse().getChave());
                        intePesoUsu.setPeso(1);

                        // Creates the list when it is absent so the add below has a target.
                        if ( usuario.getInteresses() == null ) {
                            usuario.setInteresses(new ArrayList<InteressePeso>());
                        }

                        usuario.getInteresses().add(intePesoUsu);

                    } catch (Exception ex) {
                    }
                }

            }
        };

        // The handler gets a reference to its own wrapper before the wrapper is attached, so the
        // reference is already there on the first tap.
        final RecyclerItemClickListener responder = new RecyclerItemClickListener(this, click);
        click.setRecyclerItemClickListener(responder);
        mRecyclerView.addOnItemTouchListener(responder);

        List<Pergunta> perguntas = (List<Pergunta>)PurpleBag.getApplicationBag().getAttribute("perguntas");

        // A screen recreated after a rotation puts its question back at the head of the queue.
        if (getLastCustomNonConfigurationInstance() != null) {
            perguntas.add(0, (Pergunta) getLastCustomNonConfigurationInstance());
        }

        // If the queue is empty or absent, the title stays blank and no adapter is set.
        if (perguntas != null && perguntas.size() > 0) {

            // Takes the head off the shared queue so the next instance gets the following
            // question. For example, a queue of [A, B, C] becomes [B, C] with A on screen.
            pergunta = perguntas.get(0);
            perguntas.remove(0);

            txtTitulo.setText(pergunta.getTitulo());

            mAdapter = new RespostaAdapter(PerguntaActivity.this, pergunta);
            mRecyclerView.setAdapter(mAdapter);
        }

    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The value returned here comes back from getLastCustomNonConfigurationInstance in
        // onCreate. There it is pushed to the queue head and then taken off again, so a rotation
        // does not skip the question.
        return pergunta;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pergunta, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retorno = true;

        if ( item.getItemId() == R.id.proxima_pergunta ) {

            List<Pergunta> perguntas = (List<Pergunta>)PurpleBag.getApplicationBag().getAttribute("perguntas");

            // While questions remain, a new instance of this screen takes the next one. Either
            // way, this screen closes below.
            if (perguntas.size() >= 1) {

                startActivity(new Intent(PerguntaActivity.this, PerguntaActivity.class));

            }

            PerguntaActivity.this.finish();

        } else {

            retorno = super.onOptionsItemSelected(item);

        }

        return retorno;
    }


}
