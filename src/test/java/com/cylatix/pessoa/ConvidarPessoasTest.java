/*
 * Robolectric tests of the group invite screen. abrirConvite builds Ana's group with one post. It
 * follows that post from her feed to the group screen, and from there to the invite screen. The
 * tests check who is listed, which notifications an invite stores, the dialog shown for an empty
 * selection and the Facebook share.
 */
package com.cylatix.pessoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.cylatix.R;
import com.cylatix.TesteApp;
import com.cylatix.grupo.GrupoActivity;
import com.cylatix.notificacao.Notificacao;
import com.cylatix.notificacao.TipoRemetenteEnum;
import com.cylatix.post.Post;
import com.cylatix.post.PostService;
import com.cylatix.usuario.Usuario;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ConvidarPessoasTest extends TesteApp {

    private Usuario ana;
    /**
     * Set by abrirConvite; the invite notifications must carry it as sender.
     */
    private String idGrupo;

    /** The invite screen, opened from the group screen of Ana's group, reached from its post in her feed. */
    private Activity abrirConvite() throws Exception {
        // A test may register Ana first so that the people she follows exist before the screen
        // loads.
        if (ana == null) {
            ana = cadastrar("Ana Souza", "ana@exemplo.com");
        }
        idGrupo = criarGrupo(ana, "Cinéfilos", "Cinema");
        Post post = new Post();
        post.setIdUsuarioCriador(ana.getId());
        post.setMensagem("bem-vindos");
        post.setIdGrupo(idGrupo);
        pedir(cb -> new PostService(RuntimeEnvironment.getApplication()).salvarPost(null, post, cb));
        Activity principal = abrirPrincipal(ana);
        RecyclerView feed = principal.findViewById(R.id.recyclerFeed);
        esperar(() -> total(feed) > 1);
        esquecerAbertas(principal);
        // Position 1 of the feed holds the group post, and its name label opens the group.
        item(feed, 1).findViewById(R.id.lblNomePessoa).performClick();
        Activity grupo = seguir(principal);
        assertTrue(grupo instanceof GrupoActivity);
        // the user taps once the group is shown
        esperar(() -> PurpleBag.getApplicationBag().getAttribute("grupoAdapter") != null);
        grupo.findViewById(R.id.lblConvideAmigos).performClick();
        return recriar(seguir(grupo));
    }

    /**
     * Name on the card at a position; item binds that card first.
     */
    private static String titulo(RecyclerView lista, int posicao) {
        return ((TextView) item(lista, posicao).findViewById(R.id.lblNomePessoa)).getText().toString();
    }

    @Test
    public void convidaSeguidosEPessoasBuscadas() throws Exception {
        ana = cadastrar("Ana Souza", "ana@exemplo.com");
        Usuario bruno = cadastrar("Bruno Lima", "bruno@exemplo.com");
        Usuario daniel = cadastrar("Daniel Reis", "daniel@exemplo.com");
        seguirPessoa(ana, bruno);
        Activity convite = abrirConvite();
        RecyclerView pessoas = convite.findViewById(R.id.recyclerConvidarPessoas);
        // At first only people Ana follows are listed: Bruno, not Daniel.
        esperar(() -> total(pessoas) == 1);
        assertEquals("Bruno Lima", titulo(pessoas, 0));
        tocar(pessoas, 0);

        buscar(convite, "dan");
        // A search adds matches below the followed list, so Daniel lands at position 1 and Bruno
        // keeps his selection.
        esperar(() -> total(pessoas) == 2);
        assertEquals("Daniel Reis", titulo(pessoas, 1));
        tocar(pessoas, 1);
        convite.findViewById(R.id.btnConvidar).performClick();
        // the welcome notification is already there; the invite comes on top of it
        esperar(() -> backend.getLoja().notificacoesPara(daniel.getId()).get(0).getTipoRemetente() == TipoRemetenteEnum.GRUPO);

        // Notifications come newest first, so index 0 is the invite for both, with the group
        // rather than Ana as sender.
        for (Usuario convidado : new Usuario[]{bruno, daniel}) {
            Notificacao convite1 = backend.getLoja().notificacoesPara(convidado.getId()).get(0);
            assertEquals(TipoRemetenteEnum.GRUPO, convite1.getTipoRemetente());
            assertEquals(idGrupo, convite1.getIdRemetente());
        }
        // The screen closes after inviting.
        assertTrue(convite.isFinishing());
    }

    @Test
    public void semNinguemSelecionadoPedeUmaPessoa() throws Exception {
        Activity convite = abrirConvite();
        convite.findViewById(R.id.btnConvidar).performClick();

        TextView mensagem = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(convite.getString(R.string.selecione_pessoa), mensagem.getText().toString());
        // No invite request was sent.
        assertEquals(0, pedidos("convidarPessoas"));
    }

    @Test
    public void conviteDoFacebookVaiParaOCompartilhamento() throws Exception {
        Activity convite = abrirConvite();
        convite.findViewById(R.id.layoutFB).performClick();

        // The Facebook card opens a chooser wrapping a send intent whose text is the app link.
        Intent escolha = shadowOf(convite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        Intent envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://fb.me/YOUR_APP_LINK_ID", envio.getStringExtra(Intent.EXTRA_TEXT));
    }
}
