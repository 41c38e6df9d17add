/*
 * Robolectric tests of the cards in Ana's feed: like and dislike, opening the author and the
 * group, link and video cards, a suggested person and a question card. preparar makes Ana follow
 * Bruno. Each test then adds posts or data through the app's services, and abrirFeed opens the
 * main screen and waits until the feed has more than one item. Positions follow newest first, with
 * Bruno's newest post at position 1.
 */
package com.cylatix.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.cylatix.R;
import com.cylatix.TesteApp;
import com.cylatix.grupo.GrupoActivity;
import com.cylatix.pessoa.PessoaActivity;
import com.cylatix.usuario.Usuario;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

public class CartoesTest extends TesteApp {

    private Usuario ana;
    private Usuario bruno;
    private Activity principal;
    /**
     * Set by abrirFeed and read by contagem and by each test.
     */
    private RecyclerView feed;

    /** Ana's feed, where Bruno, whom she follows, posted. */
    private void abrirFeed() throws Exception {
        principal = abrirPrincipal(ana);
        feed = principal.findViewById(R.id.recyclerFeed);
        esperar(() -> total(feed) > 1);
        esquecerAbertas(principal);
    }

    private void preparar() throws Exception {
        ana = cadastrar("Ana Souza", "ana@exemplo.com");
        bruno = cadastrar("Bruno Lima", "bruno@exemplo.com");
        seguirPessoa(ana, bruno);
    }

    /**
     * A link post by Bruno: a YouTube code makes it a VIDEO card, and a null code makes it a SITE
     * card.
     */
    private Post postarLink(String url, String youtube) throws Exception {
        Post post = new Post();
        post.setIdUsuarioCriador(bruno.getId());
        post.setNomeUsuarioCriador(bruno.getNome());
        post.setMensagem("veja");
        InfoUrl info = new InfoUrl();
        info.setUrl(url);
        info.setTitulo("Uma página");
        info.setYoutubeCode(youtube);
        post.setInfoUrl(info);
        post.setTipoPost(youtube != null ? TipoPostEnum.VIDEO : TipoPostEnum.SITE);
        pedir(cb -> new PostService(RuntimeEnvironment.getApplication()).salvarPost(null, post, cb));
        return post;
    }

    /**
     * Text of the view currently shown by the TextSwitcher with that id on the card at position 1.
     */
    private String contagem(int id) {
        return ((TextView) ((TextSwitcher) item(feed, 1).findViewById(id)).getCurrentView()).getText().toString();
    }

    private String aberta() {
        // Class of the next started activity; each call takes that activity off the record.
        return shadowOf(principal).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void curtirENaoCurtirAlternamEContam() throws Exception {
        preparar();
        Post post = postar(bruno, "post do bruno");
        abrirFeed();

        // A like counts 1. A dislike while liked is ignored: the dislike count stays 0 and the
        // store keeps Ana's +1.
        item(feed, 1).findViewById(R.id.imgGostei).performClick();
        assertEquals("1", contagem(R.id.lblGostei));
        item(feed, 1).findViewById(R.id.imgNaoGostei).performClick();
        assertEquals("0", contagem(R.id.lblNaoGostei));
        esperar(() -> backend.getLoja().pesos.get(post.getId()).size() == 1);
        assertEquals(Integer.valueOf(1), backend.getLoja().pesos.get(post.getId()).get(ana.getId()));

        // Tapping like again withdraws the vote, giving count 0 and no entry in the store.
        item(feed, 1).findViewById(R.id.imgGostei).performClick();
        assertEquals("0", contagem(R.id.lblGostei));
        esperar(() -> backend.getLoja().pesos.get(post.getId()).isEmpty());
        // Disliking with no vote stores -1 and counts 1.
        item(feed, 1).findViewById(R.id.imgNaoGostei).performClick();
        assertEquals("1", contagem(R.id.lblNaoGostei));
        esperar(() -> Integer.valueOf(-1).equals(backend.getLoja().pesos.get(post.getId()).get(ana.getId())));
    }

    @Test
    public void votoDeQuemTemIdQueContemODaAnaNaoEDela() throws Exception {
        preparar();
        Post post = postar(bruno, "post do bruno");
        Usuario outro = bruno;
        // Registers users until one's id contains Ana's as a substring, starting from Bruno; that
        // user, not Ana, votes +1 before the feed opens.
        for (int i = 0; !outro.getId().contains(ana.getId()); i++) {
            outro = cadastrar("Outro " + i, "outro" + i + "@exemplo.com");
        }
        String idOutro = outro.getId();
        pedir(cb -> new PostService(RuntimeEnvironment.getApplication()).mudarPesoPost(idOutro, post.getId(), 1, cb));
        abrirFeed();

        // Ana's like adds to the other vote, giving 2, and unliking brings it back to 1. Her vote
        // must be told apart by full id, so the store ends with only the other user's entry.
        item(feed, 1).findViewById(R.id.imgGostei).performClick();
        assertEquals("2", contagem(R.id.lblGostei));
        item(feed, 1).findViewById(R.id.imgGostei).performClick();
        assertEquals("1", contagem(R.id.lblGostei));
        esperar(() -> backend.getLoja().pesos.get(post.getId()).keySet().equals(Collections.singleton(idOutro)));
    }

    @Test
    public void cartaoAbreOAutorEOGrupo() throws Exception {
        preparar();
        String idGrupo = criarGrupo(bruno, "Cinéfilos", "Cinema");
        Post post = new Post();
        post.setIdUsuarioCriador(bruno.getId());
        post.setNomeUsuarioCriador(bruno.getNome());
        post.setMensagem("no grupo");
        post.setIdGrupo(idGrupo);
        pedir(cb -> new PostService(RuntimeEnvironment.getApplication()).salvarPost(null, post, cb));
        abrirFeed();

        // The author label opens the profile with Bruno in the bag; the group label opens the
        // group with its id.
        item(feed, 1).findViewById(R.id.lblUsuario).performClick();
        assertEquals(PessoaActivity.class.getName(), aberta());
        assertEquals(bruno.getId(), ((Usuario) PurpleBag.getApplicationBag().getAttribute("pessoa")).getId());
        item(feed, 1).findViewById(R.id.lblNomePessoa).performClick();
        assertEquals(GrupoActivity.class.getName(), aberta());
        assertEquals(idGrupo, PurpleBag.getApplicationBag().getAttribute("idGrupo"));
    }

    @Test
    public void cartoesDeSiteEDeVideoAbremOLink() throws Exception {
        preparar();
        // The video post, saved last, is at position 1 and the site post at 2.
        postarLink("https://exemplo.com/pagina", null);
        postarLink("https://www.youtube.com/watch?v=abc123", "abc123");
        abrirFeed();

        // On the video card the image opens the YouTube URL with a view intent.
        item(feed, 1).findViewById(R.id.imgSite).performClick();
        Intent video = shadowOf(principal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertTrue(video.getData().toString().endsWith("v=abc123"));
        item(feed, 2).findViewById(R.id.cardSite).performClick();
        assertEquals("https://exemplo.com/pagina", shadowOf(principal).getNextStartedActivity().getData().toString());
    }

    @Test
    public void seguirAPessoaSugeridaAbreOPerfil() throws Exception {
        preparar();
        Usuario carla = cadastrar("Carla Dias", "carla@exemplo.com");
        seguirInteresse(ana, "Cinema");
        seguirInteresse(carla, "Cinema");
        postar(bruno, "post do bruno");
        abrirFeed();
        // The suggestion card is the last item; it offers Carla, who shares Ana's Cinema interest.
        int sugestao = total(feed) - 1;
        assertEquals("Carla Dias", ((TextView) item(feed, sugestao).findViewById(R.id.lblNomePessoa)).getText().toString());

        // Following from the card stores the follow and opens Carla's profile.
        item(feed, sugestao).findViewById(R.id.btnSeguir).performClick();
        esperar(() -> shadowOf(principal).peekNextStartedActivity() != null);
        assertEquals(PessoaActivity.class.getName(), aberta());
        assertTrue(backend.getLoja().seguindo.get(ana.getId()).contains(carla.getId()));
    }

    @Test
    public void responderACartaoDePergunta() throws Exception {
        preparar();
        postar(bruno, "post do bruno");
        abrirFeed();
        // Position 2, after Bruno's post, holds a question card showing the first stored question.
        View pergunta = item(feed, 2);
        assertEquals(backend.getLoja().perguntas.get(0).getTitulo(), ((TextView) pergunta.findViewById(R.id.txtTitutlo)).getText().toString());

        // Tapping the answer at position 1 records that Ana answered and sends one request whose
        // body carries idResposta r2.
        tocar((RecyclerView) pergunta.findViewById(R.id.recyclerPergunta), 1);
        esperar(() -> backend.getLoja().respondidas.containsKey(ana.getId()));
        assertTrue(pedidos("\"idResposta\":\"r2\"") == 1);
    }
}
