/*
 * Robolectric tests for the groups tab of the main screen, a group's own screen and the group
 * choice made while writing a post. preparar makes Ana leader of Cinéfilos and Bruno leader of
 * Rock under Rock Nacional, an interest Ana then follows. abaGrupos opens the main screen and
 * waits for two cards, Cinéfilos at 0 and the Rock suggestion at 1, so abrirGrupo(0) opens Ana's
 * own group and abrirGrupo(1) one she does not belong to. Screens pass values to each other
 * through the PurpleBag application bag, and the tests check them there, in backend.getLoja() and
 * in the request counts returned by pedidos.
 */
package com.cylatix.grupo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.cylatix.R;
import com.cylatix.TesteApp;
import com.cylatix.chat.ChatActivity;
import com.cylatix.denuncia.DenunciaActivity;
import com.cylatix.denuncia.TipoDenunciaEnum;
import com.cylatix.interesse.InteresseActivity;
import com.cylatix.interesse.InteressePeso;
import com.cylatix.post.Post;
import com.cylatix.post.PostService;
import com.cylatix.usuario.Usuario;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;


@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GrupoTest extends TesteApp {

    private Usuario ana;
    private Usuario bruno;
    private String cinefilos;
    private String rock;
    /**
     * Set by abaGrupos; later clicks start screens from it.
     */
    private Activity principal;

    /** Ana leads Cinéfilos; Bruno's Rock group is a suggestion for her interest. */
    private void preparar() throws Exception {
        ana = cadastrar("Ana Souza", "ana@exemplo.com");
        bruno = cadastrar("Bruno Lima", "bruno@exemplo.com");
        cinefilos = criarGrupo(ana, "Cinéfilos", "Cinema");
        rock = criarGrupo(bruno, "Rock", "Rock Nacional");
        seguirInteresse(ana, "Rock Nacional");
    }

    private RecyclerView abaGrupos() throws Exception {
        principal = abrirPrincipal(ana);
        RecyclerView grupos = principal.findViewById(R.id.recyclerGrupos);
        // The two cards are Ana's own group and the suggestion from her followed interest; waiting
        // for both keeps the positions used by abrirGrupo fixed.
        esperar(() -> total(grupos) == 2);
        esquecerAbertas(principal);
        return grupos;
    }

    /** The group's screen, opened from its card in the groups tab. */
    private Activity abrirGrupo(int posicao) throws Exception {
        RecyclerView grupos = abaGrupos();
        item(grupos, posicao).findViewById(R.id.cv).performClick();
        Activity grupo = seguir(principal);
        // The header fills only once the group arrives, so the tests wait for a non-empty name
        // before reading it.
        esperar(() -> ((TextView) grupo.findViewById(R.id.lblNomeGrupo)).getText().length() > 0);
        return grupo;
    }

    private void postarNoGrupo(Usuario autor, String idGrupo, String texto) throws Exception {
        Post post = new Post();
        post.setIdUsuarioCriador(autor.getId());
        post.setMensagem(texto);
        post.setIdGrupo(idGrupo);
        // The group is set on the post itself, and pedir waits for the callback of salvarPost.
        pedir(cb -> new PostService(RuntimeEnvironment.getApplication()).salvarPost(null, post, cb));
    }

    @Test
    public void abaDeGruposMostraOsGruposASugestaoEOsInteresses() throws Exception {
        preparar();
        RecyclerView grupos = abaGrupos();
        assertEquals("Cinéfilos", ((TextView) item(grupos, 0).findViewById(R.id.lblNome)).getText().toString());
        // The suggestion comes from a LISTA_GRUPO request; the wait checks that exactly one was
        // made.
        esperar(() -> pedidos("LISTA_GRUPO") == 1);

        // Dismissing the suggestion with lblAgoraNao removes its card at once, leaving only
        // Cinéfilos.
        item(grupos, 1).findViewById(R.id.lblAgoraNao).performClick();
        assertEquals(1, total(grupos));
        item(grupos, 0).findViewById(R.id.cv).performClick();
        assertEquals(GrupoActivity.class.getName(), shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
        // Tapping a card puts the Grupo in the bag under grupo as GrupoActivity starts.
        assertEquals(cinefilos, ((Grupo) PurpleBag.getApplicationBag().getAttribute("grupo")).getId());

        RecyclerView interesses = principal.findViewById(R.id.recyclerIntes);
        // the interest shown first is left on another screen meanwhile
        ((Usuario) PurpleBag.getApplicationBag().getAttribute("usuario")).getInteresses().remove(0);
        // The tap still opens Rock Nacional, so the row's interest is not read from the bag's list
        // at tap time.
        tocar(interesses, 0);
        assertEquals(InteresseActivity.class.getName(), shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Rock Nacional", ((InteressePeso) PurpleBag.getApplicationBag().getAttribute("interesse")).getChave());

        // The atualizarGrupo flag makes resuming reload the groups: listarAtivosPorUsuario goes
        // from one call to two, and the flag is removed from the bag.
        PurpleBag.getApplicationBag().setAttribute("atualizarGrupo", true);
        retomar(principal);
        esperar(() -> pedidos("listarAtivosPorUsuario") == 2);
        assertNull(PurpleBag.getApplicationBag().getAttribute("atualizarGrupo"));
    }

    @Test
    public void grupoMostraOCabecalhoEOFeedComPaginasEAtualizacao() throws Exception {
        preparar();
        for (int i = 1; i <= 12; i++) {
            postarNoGrupo(ana, cinefilos, "post " + i);
        }
        Activity grupo = abrirGrupo(0);
        RecyclerView feed = grupo.findViewById(R.id.recyclerFeed);
        // The feed's first row is the header, so 12 posts show as 1 + 10 = 11 rows on the first
        // page.
        esperar(() -> total(feed) == 11);
        assertEquals(View.VISIBLE, grupo.findViewById(R.id.lblVoceLider).getVisibility());
        // lblVoceLider is shown because Ana leads this group; the first participant picture and
        // one "GRUPO" request are each awaited separately.
        esperar(() -> grupo.findViewById(R.id.imgPart1).getVisibility() == View.VISIBLE);
        esperar(() -> pedidos("\"GRUPO\"") == 1);

        // Binding row 10, the last one, loads the next page, giving 1 + 12 = 13 rows.
        item(feed, 10);
        esperar(() -> total(feed) == 13);
        postarNoGrupo(ana, cinefilos, "post novo");
        // After a refresh, the new post sits at row 1, just under the header, giving 14 rows.
        atualizar(grupo);
        esperar(() -> total(feed) == 14);
        assertEquals("post novo", mensagem(feed, 1));

        // The fab opens the new-post screen; publishing takes the store from 13 to 14 posts.
        grupo.findViewById(R.id.fab).performClick();
        Activity novoPost = seguir(grupo);
        ((EditText) novoPost.findViewById(R.id.txtMensagem)).setText("pelo botão");
        shadowOf(novoPost).clickMenuItem(R.id.publicar);
        esperar(() -> backend.getLoja().posts.size() == 14);
        retomar(grupo);
        // Resuming the group, refreshing and waiting for the refresh to end gives 1 + 14 = 15
        // rows, with the button's post under the header.
        atualizar(grupo);
        esperar(() -> !((SwipeRefreshLayout) grupo.findViewById(R.id.swipeFeed)).isRefreshing());
        assertEquals(15, total(feed));
        assertEquals("pelo botão", mensagem(feed, 1));
    }

    @Test
    public void postNovoAntesDoFeedDoGrupoEntraQuandoEleChega() throws Exception {
        preparar();
        RecyclerView grupos = abaGrupos();
        Post novo = new Post();
        novo.setIdUsuarioCriador(ana.getId());
        novo.setMensagem("pelo botão");
        Activity grupo;
        // the group's feed is still on its way when the new post comes back
        synchronized (backend.getLoja()) {
            item(grupos, 0).findViewById(R.id.cv).performClick();
            grupo = seguir(principal);
            PurpleBag.getApplicationBag().setAttribute("novoPost", novo);
            retomar(grupo);
        }
        RecyclerView feed = grupo.findViewById(R.id.recyclerFeed);
        // Cinéfilos has no posts, so the arrived feed is the header alone; the next resume adds
        // the waiting post at row 1, making 2 rows.
        esperar(() -> total(feed) == 1);
        retomar(grupo);
        assertEquals(2, total(feed));
        assertEquals("pelo botão", mensagem(feed, 1));
    }

    @Test
    public void participarESairPerguntandoAntes() throws Exception {
        preparar();
        Activity grupo = abrirGrupo(1);
        // Ana is not in Rock, so Participar is offered; joining adds her to the group's members
        // and shows btnMembro instead.
        assertEquals(View.VISIBLE, grupo.findViewById(R.id.btnParticipar).getVisibility());

        grupo.findViewById(R.id.btnParticipar).performClick();
        esperar(() -> backend.getLoja().membros.get(rock).containsKey(ana.getId()));
        assertEquals(View.VISIBLE, grupo.findViewById(R.id.btnMembro).getVisibility());

        grupo.findViewById(R.id.btnMembro).performClick();
        // Leaving asks first. The negative button keeps her membership and the screen; the
        // positive one removes her and finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        esperar(() -> true);
        assertTrue(backend.getLoja().membros.get(rock).containsKey(ana.getId()));
        assertFalse(grupo.isFinishing());
        grupo.findViewById(R.id.btnMembro).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> !backend.getLoja().membros.get(rock).containsKey(ana.getId()));
        assertTrue(grupo.isFinishing());
    }

    @Test
    public void chatDoGrupoCriadoNaPrimeiraEntradaEDepoisReusado() throws Exception {
        preparar();
        Activity grupo = abrirGrupo(0);
        grupo.findViewById(R.id.btnEntrarChat).performClick();
        // The first entry waits because the chat has to be created; the second starts ChatActivity
        // at once with the same idChat, and the store still has one chat.
        esperar(() -> shadowOf(grupo).peekNextStartedActivity() != null);
        assertEquals(ChatActivity.class.getName(), shadowOf(grupo).getNextStartedActivity().getComponent().getClassName());
        String idChat = (String) PurpleBag.getApplicationBag().getAttribute("idChat");

        grupo.findViewById(R.id.btnEntrarChat).performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(grupo).getNextStartedActivity().getComponent().getClassName());
        assertEquals(idChat, PurpleBag.getApplicationBag().getAttribute("idChat"));
        assertEquals(1, backend.getLoja().chats.size());
    }

    @Test
    public void participantesDenunciaECapaDoLider() throws Exception {
        preparar();
        Activity grupo = abrirGrupo(0);
        grupo.findViewById(R.id.lblTotalParticipantes).performClick();
        Activity lista = seguir(grupo);
        RecyclerView pessoas = lista.findViewById(R.id.recyclerPessoas);
        // Ana, the leader, is the only participant listed.
        esperar(() -> total(pessoas) == 1);
        assertEquals("Ana Souza", ((TextView) item(pessoas, 0).findViewById(R.id.lblNome)).getText().toString());

        // The report menu fills tipoDenuncia and idItemDenuncia with GRUPO and the group's id as
        // DenunciaActivity starts.
        shadowOf(grupo).clickMenuItem(R.id.denunciar);
        assertEquals(DenunciaActivity.class.getName(), shadowOf(grupo).getNextStartedActivity().getComponent().getClassName());
        assertEquals(TipoDenunciaEnum.GRUPO, PurpleBag.getApplicationBag().getAttribute("tipoDenuncia"));
        assertEquals(cinefilos, PurpleBag.getApplicationBag().getAttribute("idItemDenuncia"));

        // Changing the cover needs the storage permission. A 60x20 picture returned to the gallery
        // request is sent with one salvarImagemGrupo call and stored under "grupo/" plus the
        // group's id.
        shadowOf(grupo.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(grupo).clickMenuItem(R.id.mudar_capa);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent galeria = shadowOf(grupo).getNextStartedActivityForResult().intent;
        devolverFoto(grupo, galeria, 60, 20);
        esperar(() -> pedidos("salvarImagemGrupo") == 1);
        assertNotNull(backend.getLoja().imagens.get("grupo/" + cinefilos));
    }

    @Test
    public void escolherGrupoDoPostComFiltroEPublico() throws Exception {
        preparar();
        // Rockeiros, Ana's second group, gives the filter a group of hers that matches "rock"; the
        // post in Cinéfilos lets the main feed reach more than one row.
        criarGrupo(ana, "Rockeiros", "Rock Nacional");
        postarNoGrupo(ana, cinefilos, "oi");
        principal = abrirPrincipal(ana);
        RecyclerView feed = principal.findViewById(R.id.recyclerFeed);
        esperar(() -> total(feed) > 1);
        esquecerAbertas(principal);
        // The first row's cardCabe opens the new-post screen, whose cardGrupo opens the group
        // choice.
        item(feed, 0).findViewById(R.id.cardCabe).performClick();
        Activity novoPost = seguir(principal);
        novoPost.findViewById(R.id.cardGrupo).performClick();
        Activity selecione = seguir(novoPost);
        RecyclerView lista = selecione.findViewById(R.id.recyclerGrupos);
        esperar(() -> total(lista) == 4);
        // Four rows load, and the first is the public option rather than a group.
        assertEquals(selecione.getString(R.string.publico), ((TextView) item(lista, 0).findViewById(R.id.lblNomePessoa)).getText().toString());

        buscar(selecione, "rock");
        // "rock" leaves two rows with Rockeiros first; tapping it stores it as grupoSelecionado
        // and closes the choice.
        assertEquals(2, total(lista));
        tocar(lista, 0);
        assertEquals("Rockeiros", ((Grupo) PurpleBag.getApplicationBag().getAttribute("grupoSelecionado")).getNome());
        assertTrue(selecione.isFinishing());
    }
}
