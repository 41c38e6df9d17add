package com.cylatix.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.cylatix.R;
import com.cylatix.TesteApp;
import com.cylatix.pergunta.PerguntaIntroducaoActivity;
import com.cylatix.pessoa.PessoaActivity;
import com.cylatix.post.NovoPostActivity;
import com.cylatix.post.Post;
import com.cylatix.usuario.Usuario;

import org.junit.Test;


public class FeedTest extends TesteApp {


    @Test
    public void feedMostraAPrimeiraPaginaCarregaMaisAoRolarENovosAoPuxar() throws Exception {
        Usuario ana = cadastrar("Ana Souza", "ana@exemplo.com");
        Usuario bruno = cadastrar("Bruno Lima", "bruno@exemplo.com");
        seguirPessoa(ana, bruno);
        for (int i = 1; i <= 12; i++) {
            postar(bruno, "post " + i);
        }
        Activity principal = abrirPrincipal(ana);
        RecyclerView feed = principal.findViewById(R.id.recyclerFeed);
        esperar(() -> total(feed) > 1);

        // The list holds the header at 0, the ten newest of the twelve posts, and one more row at
        // the end, so post 12 sits at position 1.
        assertEquals("post 12", mensagem(feed, 1));
        assertEquals(1 + 10 + 1, total(feed));
        // Scrolling to the last row asks for page 2 once, which adds the two remaining posts: 12 +
        // 2 = 14.
        item(feed, total(feed) - 1);
        esperar(() -> total(feed) == 1 + 10 + 1 + 2);
        assertEquals(1, pedidos("feed/carregar/" + ana.getId() + "/2"));

        postar(bruno, "post novo");
        atualizar(principal);
        // The pull adds only the new post, 14 + 1 = 15, at the top below the header.
        esperar(() -> total(feed) == 15);
        assertEquals("post novo", mensagem(feed, 1));
        esperar(() -> pedidos("FEED") == 1);

        // another screen asks for a reload
        PurpleBag.getApplicationBag().setAttribute("atualizarFeed", true);
        // retomar pauses and resumes the screen, which then reloads just the first page: back to
        // 12 rows, with post novo still the newest.
        retomar(principal);
        esperar(() -> total(feed) == 1 + 10 + 1);
        assertEquals("post novo", mensagem(feed, 1));
    }

    @Test
    public void postNovoAntesDaPrimeiraPaginaFicaNoTopo() throws Exception {
        Usuario ana = cadastrar("Ana Souza", "ana@exemplo.com");
        postar(ana, "antigo");
        Post novo = new Post();
        novo.setIdUsuarioCriador(ana.getId());
        novo.setMensagem("novo");
        entrar(ana);
        Activity bemvindo = abrirPeloLauncher();
        esperar(() -> shadowOf(bemvindo).peekNextStartedActivity() != null);
        Activity principal;
        // the first page is still on its way when the new post comes back
        synchronized (backend.getLoja()) {
            principal = seguir(bemvindo);
            PurpleBag.getApplicationBag().setAttribute("novoPost", novo);
            retomar(principal);
        }
        RecyclerView feed = principal.findViewById(R.id.recyclerFeed);
        esperar(() -> total(feed) > 2);
        assertEquals("novo", mensagem(feed, 1));
        // The post from the bag ends above the stored one, even though it came in before the first
        // page.
        assertEquals("antigo", mensagem(feed, 2));
    }

    @Test
    public void cabecalhoAbreONovoPostEOProprioPerfil() throws Exception {
        Usuario ana = cadastrar("Ana Souza", "ana@exemplo.com");
        postar(ana, "oi");
        Activity principal = abrirPrincipal(ana);
        RecyclerView feed = principal.findViewById(R.id.recyclerFeed);
        esperar(() -> total(feed) > 1);
        View cabecalho = item(feed, 0);

        cabecalho.findViewById(R.id.cardCabe).performClick();
        assertEquals(NovoPostActivity.class.getName(), shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
        cabecalho.findViewById(R.id.imgIcone).performClick();
        assertEquals(PessoaActivity.class.getName(), shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
        // The profile opened from the header is the logged-in user's: the bag entry pessoa is the
        // very object stored under usuario.
        assertSame(PurpleBag.getApplicationBag().getAttribute("usuario"), PurpleBag.getApplicationBag().getAttribute("pessoa"));
    }

    @Test
    public void feedVazioLevaAsPerguntas() throws Exception {
        Activity principal = abrirPrincipal(cadastrar("Ana Souza", "ana@exemplo.com"));
        esperar(() -> principal.findViewById(R.id.lblFeedVazio).getVisibility() == View.VISIBLE);

        principal.findViewById(R.id.btnObterInteresses).performClick();
        assertEquals(PerguntaIntroducaoActivity.class.getName(), shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, pedidos("FEED"));
        atualizar(principal);
        assertFalse(((SwipeRefreshLayout) principal.findViewById(R.id.swipeFeed)).isRefreshing());
    }
}
