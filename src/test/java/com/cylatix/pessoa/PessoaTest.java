/*
 * Robolectric tests of a person's profile: the timeline and its paging, follow and unfollow,
 * private chat, the follower and following lists, the interests link and the user's own profile.
 * abrirPerfilDoBruno sets up Ana following Bruno, gives him a chosen number of posts and opens his
 * profile from his post in her feed. The last test opens Ana's own profile instead. Results are
 * checked on the screens, in the backend store and in PurpleBag.
 */
package com.cylatix.pessoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.cylatix.R;
import com.cylatix.TesteApp;
import com.cylatix.chat.ChatActivity;
import com.cylatix.interesse.ListaInteressesActivity;
import com.cylatix.usuario.Usuario;
import com.cylatix.usuario.UsuarioActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;


public class PessoaTest extends TesteApp {

    private Usuario ana;
    private Usuario bruno;
    private Activity principal;

    /** Bruno's profile, opened from his post in Ana's feed. */
    private Activity abrirPerfilDoBruno(int posts) throws Exception {
        ana = cadastrar("Ana Souza", "ana@exemplo.com");
        bruno = cadastrar("Bruno Lima", "bruno@exemplo.com");
        seguirPessoa(ana, bruno);
        // Posts come out newest first, so post n is on top; for example 12 posts show "post 12"
        // first.
        for (int i = 1; i <= posts; i++) {
            postar(bruno, "post " + i);
        }
        principal = abrirPrincipal(ana);
        RecyclerView feed = principal.findViewById(R.id.recyclerFeed);
        esperar(() -> total(feed) > 1);
        esquecerAbertas(principal);
        // Position 1 of the feed holds Bruno's newest post, and its author label starts the
        // profile.
        item(feed, 1).findViewById(R.id.lblUsuario).performClick();
        // as after a like in a post's detail opened from the feed
        PurpleBag.getApplicationBag().setAttribute("indicePost", 1);
        PurpleBag.getApplicationBag().setAttribute("atualizarPosts", true);
        // The bag values are set before seguir brings up the profile, so the profile finds them
        // when it is built.
        return seguir(principal);
    }



    @Test
    public void perfilMostraALinhaDoTempoPaginaEAtualiza() throws Exception {
        Activity perfil = abrirPerfilDoBruno(12);
        RecyclerView linha = perfil.findViewById(R.id.recyclerFeed);
        // The first page holds 10 of the 12 posts.
        esperar(() -> total(linha) == 10);
        assertEquals("Bruno Lima", ((TextView) perfil.findViewById(R.id.lblNome)).getText().toString());
        assertEquals("post 12", mensagem(linha, 0));

        // Binding position 9, the last of the page, loads the next page, giving 12 in all.
        item(linha, 9);
        esperar(() -> total(linha) == 12);
        postar(bruno, "post novo");
        // A refresh puts the new post on top, giving 13.
        atualizar(perfil);
        esperar(() -> total(linha) == 13);
        assertEquals("post novo", mensagem(linha, 0));
    }

    @Test
    public void deixarDeSeguirPerguntaAntesESeguirDeNovo() throws Exception {
        Activity perfil = abrirPerfilDoBruno(1);
        Button seguir = perfil.findViewById(R.id.btnSeguir);
        assertEquals(perfil.getString(R.string.seguindo), seguir.getText().toString());

        // Unfollowing asks first; the negative answer keeps Bruno in Ana's follow list.
        seguir.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(backend.getLoja().seguindo.get(ana.getId()).contains(bruno.getId()));
        seguir.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> backend.getLoja().seguindo.get(ana.getId()).isEmpty());
        assertEquals(perfil.getString(R.string.seguir), seguir.getText().toString());

        // Following again needs no confirmation.
        seguir.performClick();
        esperar(() -> backend.getLoja().seguindo.get(ana.getId()).contains(bruno.getId()));
        assertEquals(perfil.getString(R.string.seguindo), seguir.getText().toString());
    }

    @Test
    public void chatPrivadoAbreAConversa() throws Exception {
        Activity perfil = abrirPerfilDoBruno(1);
        perfil.findViewById(R.id.btnChat).performClick();
        esperar(() -> shadowOf(perfil).peekNextStartedActivity() != null);

        assertEquals(ChatActivity.class.getName(), shadowOf(perfil).getNextStartedActivity().getComponent().getClassName());
        // The chat screen gets only the first name, "Bruno" from "Bruno Lima".
        assertEquals("Bruno", PurpleBag.getApplicationBag().getAttribute("nomePessoa"));
        // Exactly one private chat is created in the store.
        assertEquals(1, backend.getLoja().chats.size());
    }

    @Test
    public void seguidoresComFiltroAbremAPessoaCerta() throws Exception {
        Activity perfil = abrirPerfilDoBruno(1);
        Usuario carla = cadastrar("Carla Dias", "carla@exemplo.com");
        seguirPessoa(carla, bruno);
        // Waits for the profile to load before tapping, so the list opened below has Bruno's data.
        esperar(() -> ((TextView) perfil.findViewById(R.id.lblNome)).getText().length() > 0);
        perfil.findViewById(R.id.layoutSeguidor).performClick();
        Activity lista = recriar(seguir(perfil));
        RecyclerView pessoas = lista.findViewById(R.id.recyclerPessoas);
        // The list holds Ana and Carla.
        esperar(() -> total(pessoas) == 2);
        assertEquals(lista.getString(R.string.seguidores_de) + " Bruno", lista.getTitle().toString());

        buscar(lista, "carla");
        // The search filters at once, with no wait.
        assertEquals(1, total(pessoas));
        tocar(pessoas, 0);
        // Tapping a person caches them under "pessoa" and opens their profile.
        assertEquals(carla.getId(), ((Usuario) PurpleBag.getApplicationBag().getAttribute("pessoa")).getId());
        assertEquals(PessoaActivity.class.getName(), shadowOf(lista).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void seguidosEInteressesAbremSuasListas() throws Exception {
        Activity perfil = abrirPerfilDoBruno(1);
        seguirPessoa(bruno, ana);
        esperar(() -> ((TextView) perfil.findViewById(R.id.lblNome)).getText().length() > 0);
        perfil.findViewById(R.id.layoutSeguindo).performClick();
        Activity lista = seguir(perfil);
        RecyclerView pessoas = lista.findViewById(R.id.recyclerPessoas);
        // Bruno follows only Ana.
        esperar(() -> total(pessoas) == 1);
        assertEquals("Ana Souza", ((TextView) item(pessoas, 0).findViewById(R.id.lblNome)).getText().toString());

        perfil.findViewById(R.id.layoutInteresses).performClick();
        assertEquals(ListaInteressesActivity.class.getName(), shadowOf(perfil).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void proprioPerfilMostraAFotoGrandeEOMenuDoEditor() throws Exception {
        ana = cadastrar("Ana Souza", "ana@exemplo.com");
        postar(ana, "oi");
        principal = abrirPrincipal(ana);
        RecyclerView feed = principal.findViewById(R.id.recyclerFeed);
        esperar(() -> total(feed) > 1);
        esquecerAbertas(principal);
        item(feed, 0).findViewById(R.id.imgIcone).performClick();
        Activity perfil = seguir(principal);
        // On the user's own profile the follow button is hidden but keeps its space.
        assertEquals(View.INVISIBLE, perfil.findViewById(R.id.btnSeguir).getVisibility());

        perfil.findViewById(R.id.imgIcone).performClick();
        Activity foto = recriar(seguir(perfil));
        assertTrue(foto instanceof PessoaFotoActivity);
        View imagem = foto.findViewById(R.id.imgIcone);
        // The large photo is as tall as the screen is wide.
        assertEquals(foto.getResources().getDisplayMetrics().widthPixels, imagem.getLayoutParams().height);

        shadowOf(perfil).clickMenuItem(R.id.mudar_info);
        assertEquals(UsuarioActivity.class.getName(), shadowOf(perfil).getNextStartedActivity().getComponent().getClassName());
        // The editor opens on top of the profile, which stays open.
        assertFalse(perfil.isFinishing());
    }
}
