/*
 * Robolectric tests of the question screens: interest questions reached from the feed, the sex
 * question and the meet-people question. Each test registers Ana, sets her sex in the backend
 * store and opens the main screen. The first screen that opens depends on that value: null leads
 * to PerguntaSexoActivity, FEMININO to PerguntaConhecerPessoasActivity. Answers are checked in the
 * store and, for interests, also in the user cached under "usuario" in PurpleBag.
 */
package com.cylatix.pergunta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.cylatix.R;
import com.cylatix.TesteApp;
import com.cylatix.interesse.InteressePeso;
import com.cylatix.usuario.ConhecerPessoasStatusEnum;
import com.cylatix.usuario.SexoEnum;
import com.cylatix.usuario.Usuario;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class PerguntaTest extends TesteApp {

    private Usuario ana;
    private Activity principal;

    private Activity abrirPrincipalDaAna(SexoEnum sexo) throws Exception {
        ana = cadastrar("Ana Souza", "ana@exemplo.com");
        // Written straight into the store before the main screen loads her, so it decides which
        // question screen opens first.
        backend.getLoja().usuarios.get(ana.getId()).setSexo(sexo);
        principal = abrirPrincipal(ana);
        return principal;
    }

    /**
     * Rebuilt from the store on each call, so the waits below see fresh data.
     */
    private List<String> interessesDaAna() {
        List<String> chaves = new ArrayList<String>();
        for (InteressePeso i : backend.getLoja().usuarios.get(ana.getId()).getInteresses()) {
            chaves.add(i.getChave());
        }
        return chaves;
    }

    @Test
    public void perguntasDeMultiplaEDeUmaEscolhaEOFeedRecarrega() throws Exception {
        abrirPrincipalDaAna(SexoEnum.FEMININO);
        esperar(() -> principal.findViewById(R.id.btnObterInteresses).getVisibility() == View.VISIBLE);
        // Sets aside the meet-people question started on opening for a FEMININO user, so seguir
        // below reaches the introduction.
        esquecerAbertas(principal);
        principal.findViewById(R.id.btnObterInteresses).performClick();
        Activity introducao = seguir(principal);
        introducao.findViewById(R.id.btnSim).performClick();
        esperar(() -> shadowOf(introducao).peekNextStartedActivity() != null);
        Activity pergunta = recriar(seguir(introducao));
        assertEquals("O que você gosta de fazer no fim de semana?", ((TextView) pergunta.findViewById(R.id.txtTitutlo)).getText().toString());

        RecyclerView respostas = pergunta.findViewById(R.id.recyclerPergunta);
        // The first question takes several answers, so two taps store two interests.
        tocar(respostas, 0);
        tocar(respostas, 1);
        esperar(() -> interessesDaAna().size() == 2);
        shadowOf(pergunta).clickMenuItem(R.id.proxima_pergunta);
        Activity segunda = seguir(pergunta);
        RecyclerView opcoes = segunda.findViewById(R.id.recyclerPergunta);
        // The second question takes one answer: the second tap replaces the first, so the total
        // rises only to 3.
        tocar(opcoes, 0);
        tocar(opcoes, 1);
        esperar(() -> interessesDaAna().size() == 3);
        // One more esperar call, and then the count is checked again, so a late extra write would
        // show.
        esperar(() -> true);
        assertEquals(3, interessesDaAna().size());
        assertTrue(interessesDaAna().contains("Rock Nacional"));
        // The user cached in the bag gets the same three interests.
        assertEquals(3, ((Usuario) PurpleBag.getApplicationBag().getAttribute("usuario")).getInteresses().size());

        segunda.finish();
        // Feed loads are counted before resuming; returning from the questions must start at least
        // one more.
        long cargas = pedidos("feed/carregar/");
        retomar(principal);
        esperar(() -> pedidos("feed/carregar/") > cargas);
    }

    @Test
    public void perguntaDoSexoEnviaAEscolhaOuPedeUmaOpcao() throws Exception {
        Activity sexo = seguir(abrirPrincipalDaAna(null));
        assertTrue(sexo instanceof PerguntaSexoActivity);

        // With no option chosen, a dialog asks for one and nothing is sent.
        sexo.findViewById(R.id.btnResponder).performClick();
        TextView mensagem = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(sexo.getString(R.string.selecione_opcao), mensagem.getText().toString());
        assertEquals(0, pedidos("usuario/atualizar "));

        sexo.findViewById(R.id.cardMenina).performClick();
        sexo.findViewById(R.id.btnResponder).performClick();
        esperar(() -> backend.getLoja().usuarios.get(ana.getId()).getSexo() == SexoEnum.FEMININO);
        // The screen closes once the choice is saved.
        assertTrue(sexo.isFinishing());
    }

    @Test
    public void conhecerPessoasPedeOSexoParaNamoroEEnviaAEscolha() throws Exception {
        Activity conhecer = seguir(abrirPrincipalDaAna(SexoEnum.FEMININO));
        assertTrue(conhecer instanceof PerguntaConhecerPessoasActivity);

        conhecer.findViewById(R.id.btnResponder).performClick();
        assertEquals(conhecer.getString(R.string.selecione_opcao),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        // Choosing dating shows a second set of options, for the sex to meet, which must be
        // answered too.
        conhecer.findViewById(R.id.cardNamoro).performClick();
        assertEquals(View.VISIBLE, conhecer.findViewById(R.id.namoroLayout).getVisibility());
        // Clears the recorded dialogs so the check below sees a new dialog, not the one from the
        // first click.
        ShadowAlertDialog.reset();
        conhecer.findViewById(R.id.btnResponder).performClick();
        assertEquals(conhecer.getString(R.string.selecione_opcao),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, pedidos("usuario/atualizar "));
        // Nothing is saved while the second answer is missing.
        assertNull(backend.getLoja().usuarios.get(ana.getId()).getConhecerPessoasStatus());

        conhecer.findViewById(R.id.cardAmbos).performClick();
        conhecer.findViewById(R.id.btnResponder).performClick();
        // Both answers are saved together: status CONHECER_PAQUERA and sex to meet AMBOS, with
        // Ana's own sex left as FEMININO.
        esperar(() -> backend.getLoja().usuarios.get(ana.getId()).getConhecerPessoasStatus() == ConhecerPessoasStatusEnum.CONHECER_PAQUERA);
        assertEquals(SexoEnum.AMBOS, backend.getLoja().usuarios.get(ana.getId()).getConhecerPessoasSexo());
        assertEquals(SexoEnum.FEMININO, backend.getLoja().usuarios.get(ana.getId()).getSexo());
    }
}
