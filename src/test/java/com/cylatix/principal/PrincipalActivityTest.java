/*
 * Checks the main screen for a user already stored on the server: its tabs, the configuration it
 * loads into the application bag, and the notification service it starts. It also covers the
 * question screen shown to a user with no sex set, the menu links, and logging out. Each test
 * opens the screen through the local abrirPrincipal(boolean), which prepares the server record
 * before delegating to TesteApp's abrirPrincipal(Usuario).
 */
package com.cylatix.principal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.cylatix.R;
import com.cylatix.TesteApp;
import com.cylatix.busca.BuscaActivity;
import com.cylatix.configuracao.ConfiguracaoEnum;
import com.cylatix.configuracao.ConfiguracaoUtils;
import com.cylatix.notificacao.ListaNotificacoesActivity;
import com.cylatix.notificacao.NotificacaoIntentService;
import com.cylatix.pergunta.PerguntaSexoActivity;
import com.cylatix.usuario.BemvindoActivity;
import com.cylatix.usuario.ConhecerPessoasStatusEnum;
import com.cylatix.usuario.SexoEnum;
import com.cylatix.usuario.Usuario;
import com.cylatix.usuario.UsuarioFacade;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PrincipalActivityTest extends TesteApp {

    /** The main screen as the app reaches it for a stored user. */
    private Activity abrirPrincipal(boolean comSexo) throws Exception {
        // Overloads the TesteApp helper; changing the record in the server's store before opening
        // means the app reads these values when it loads the user, and with comSexo false the sex
        // stays unset.
        Usuario ana = cadastrar("Ana Souza", "ana@exemplo.com");
        if (comSexo) {
            backend.getLoja().usuarios.get(ana.getId()).setSexo(SexoEnum.FEMININO);
            backend.getLoja().usuarios.get(ana.getId()).setConhecerPessoasStatus(ConhecerPessoasStatusEnum.NAO_CONHECER);
        }
        return abrirPrincipal(ana);
    }

    @Test
    public void telaPrincipalTemAsTresAbasCarregaAConfiguracaoEIniciaONotificacoes() throws Exception {
        Activity principal = abrirPrincipal(true);
        // Configuration arrives asynchronously and is kept in the application bag under conf.
        esperar(() -> PurpleBag.getApplicationBag().getAttribute("conf") != null);

        TabLayout abas = principal.findViewById(R.id.tab_layout);
        assertEquals(3, abas.getTabCount());
        assertEquals("Grupos", abas.getTabAt(1).getText().toString());
        // The minimum number of interests is read back from that loaded configuration.
        assertEquals("3", ConfiguracaoUtils.getConfiguracao(ConfiguracaoEnum.MINIMO_INTERESSES).getValor());
        Intent servico = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The notification service is started with extras attached.
        assertEquals(NotificacaoIntentService.class.getName(), servico.getComponent().getClassName());
        assertNotNull(servico.getExtras());
        // A user with sex and status set is sent to no other screen.
        assertNull(shadowOf(principal).getNextStartedActivity());
    }

    @Test
    public void usuarioSemSexoRespondeAPerguntaPrimeiro() throws Exception {
        Activity principal = abrirPrincipal(false);

        // Without a sex, the main screen first starts the sex question.
        assertEquals(PerguntaSexoActivity.class.getName(), shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuAbreABuscaEAsNotificacoes() throws Exception {
        Activity principal = abrirPrincipal(true);

        shadowOf(principal).clickMenuItem(R.id.action_search);
        // getNextStartedActivity takes each started intent off the queue, so the second check sees
        // the notifications screen.
        assertEquals(BuscaActivity.class.getName(), shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
        shadowOf(principal).clickMenuItem(R.id.notificacoes);
        assertEquals(ListaNotificacoesActivity.class.getName(), shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sairApagaOUsuarioEVoltaParaAsOpcoesDeEntrada() throws Exception {
        Activity principal = abrirPrincipal(true);
        // the user taps Sair once the feed is shown, not while it still loads
        esperar(() -> total(principal.findViewById(R.id.recyclerFeed)) > 0);
        shadowOf(principal).clickMenuItem(R.id.sair);

        // Logging out removes the stored local user and opens the welcome screen with its login
        // button shown.
        assertNull(new UsuarioFacade(principal).retrievePrimeiro());
        Activity bemvindo = seguir(principal);
        assertTrue(bemvindo instanceof BemvindoActivity);
        assertEquals(View.VISIBLE, bemvindo.findViewById(R.id.btnLogin).getVisibility());
    }
}
