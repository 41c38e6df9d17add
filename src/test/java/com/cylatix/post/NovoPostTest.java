/*
 * Exercises the new-post screen, opened from the header card at the top of the feed, under
 * Robolectric against the test server. Tests pick a group on a second screen and then resume the
 * first, type text that triggers a link preview, and take a photo from the gallery through the
 * permission flow. Others publish while a photo reduction is still pending, or try posts the
 * screen must refuse. abrirNovoPost always stores one post first, so a successful publish leaves
 * two posts with the new one at index 1, and pedidos("salvarPost") equal to 1 means the screen
 * itself sent nothing.
 */
package com.cylatix.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import com.cylatix.R;
import com.cylatix.TesteApp;
import com.cylatix.usuario.Usuario;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;


/**
 * Native graphics mode lets the returned gallery photos be decoded and reduced into real bitmaps.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NovoPostTest extends TesteApp {

    /**
     * Kept so the first test can resume the main screen after the new post is published.
     */
    private Activity principal;

    /** The new-post screen, opened from the feed's header card. */
    private Activity abrirNovoPost(Usuario usuario) throws Exception {
        // This first post makes the feed hold more than the header, which the wait below checks;
        // it also counts as one salvarPost request.
        postar(usuario, "primeiro post");
        principal = abrirPrincipal(usuario);
        RecyclerView feed = principal.findViewById(R.id.recyclerFeed);
        esperar(() -> total(feed) > 1);
        // The header card at position 0 opens the new-post screen.
        item(feed, 0).findViewById(R.id.cardCabe).performClick();
        return seguir(principal);
    }

    /**
     * Fills the message field; text with a link in it starts the site preview.
     */
    private static void escrever(Activity tela, String texto) {
        ((EditText) tela.findViewById(R.id.txtMensagem)).setText(texto);
    }

    @Test
    public void postNoGrupoEscolhidoComPrevisaoDoLinkApareceNoTopoDoFeed() throws Exception {
        Usuario ana = cadastrar("Ana Souza", "ana@exemplo.com");
        String idGrupo = criarGrupo(ana, "Cinéfilos", "Cinema");
        Activity novoPost = abrirNovoPost(ana);

        novoPost.findViewById(R.id.cardGrupo).performClick();
        Activity selecione = seguir(novoPost);
        RecyclerView grupos = selecione.findViewById(R.id.recyclerGrupos);
        // Two rows: position 0 posts without a group, as the gallery test shows by its null group
        // id, and position 1 is the group just created.
        esperar(() -> total(grupos) == 2);
        tocar(grupos, 1);
        // Choosing a group closes the list at once, and retomar brings the new-post screen back so
        // it shows the choice.
        assertTrue(selecione.isFinishing());
        retomar(novoPost);
        assertEquals("Cinéfilos", ((TextView) novoPost.findViewById(R.id.lblNomePessoa)).getText().toString());

        escrever(novoPost, "Olha isto http://127.0.0.1:8089/pages/termos/termos.jsf");
        // The preview card becomes visible only once the linked page has been fetched, and its
        // title comes from that page.
        esperar(() -> novoPost.findViewById(R.id.cardSite).getVisibility() == View.VISIBLE);
        assertEquals("Termos de uso", ((TextView) novoPost.findViewById(R.id.lblSiteTitulo)).getText().toString());

        shadowOf(novoPost).clickMenuItem(R.id.publicar);
        esperar(() -> backend.getLoja().posts.size() == 2);
        Post salvo = backend.getLoja().posts.get(1);
        assertEquals(idGrupo, salvo.getIdGrupo());
        // With a preview, the post is stored as a SITE post that carries the page's title.
        assertEquals(TipoPostEnum.SITE, salvo.getTipoPost());
        assertEquals("Termos de uso", salvo.getInfoUrl().getTitulo());
        assertTrue(novoPost.isFinishing());

        retomar(principal);
        RecyclerView feed = principal.findViewById(R.id.recyclerFeed);
        // The new post is placed at position 1, right under the header, and its text is shown with
        // the link cut out, which leaves the trailing space.
        assertEquals("Olha isto ", ((TextView) item(feed, 1).findViewById(R.id.lblPorcentagem)).getText().toString());
        int antes = total(feed);
        atualizar(principal);
        esperar(() -> !((SwipeRefreshLayout) principal.findViewById(R.id.swipeFeed)).isRefreshing());
        // A refresh afterwards yields the same count, so the post added locally is not listed
        // twice.
        assertEquals(antes, total(feed));
    }

    @Test
    public void fotoDaGaleriaComPermissaoPedidaVaiNoPost() throws Exception {
        Usuario ana = cadastrar("Ana Souza", "ana@exemplo.com");
        criarGrupo(ana, "Cinéfilos", "Cinema");
        Activity novoPost = abrirNovoPost(ana);
        TextView lblGrupo = novoPost.findViewById(R.id.lblNomePessoa);
        // Before any choice the screen already shows the user's group, so the wait lets that load
        // before the choice is changed.
        esperar(() -> "Cinéfilos".equals(lblGrupo.getText().toString()));
        novoPost.findViewById(R.id.cardGrupo).performClick();
        RecyclerView grupos = seguir(novoPost).findViewById(R.id.recyclerGrupos);
        esperar(() -> total(grupos) == 2);
        // Position 0 clears the group, which is why the saved post has no group id.
        tocar(grupos, 0);
        retomar(novoPost);
        novoPost.findViewById(R.id.layoutFoto).performClick();
        // The first option of the photo dialog is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        ShadowActivity tela = shadowOf(novoPost);
        // The gallery is not started until storage permission is asked for and granted; the result
        // is delivered by hand here, and only then is the pick intent started.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, tela.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(novoPost.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        novoPost.onRequestPermissionsResult(tela.getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent galeria = tela.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, galeria.getAction());

        // devolverFoto answers the pick with a 64 by 48 image, and the drawable becomes a
        // BitmapDrawable once the reduced photo is set.
        devolverFoto(novoPost, galeria, 64, 48);
        retomar(novoPost);
        ImageView imgFoto = novoPost.findViewById(R.id.imgFoto);
        esperar(() -> imgFoto.getDrawable() instanceof BitmapDrawable);

        shadowOf(novoPost).clickMenuItem(R.id.publicar);
        esperar(() -> backend.getLoja().posts.size() == 2);
        Post salvo = backend.getLoja().posts.get(1);
        // The photo is stored under the post id with the post/ prefix, and the width recorded on
        // the post is the 64 of the picked image.
        assertNotNull(backend.getLoja().imagens.get("post/" + salvo.getId()));
        assertEquals(Integer.valueOf(64), salvo.getLarguraImagem());
        assertNull(salvo.getIdGrupo());
    }

    @Test
    public void publicarAntesDeAFotoSerReduzidaEnviaOTextoSemEla() throws Exception {
        Usuario ana = cadastrar("Ana Souza", "ana@exemplo.com");
        criarGrupo(ana, "Cinéfilos", "Cinema");
        // With the permission granted in advance, the gallery starts at once with no request in
        // between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity novoPost = abrirNovoPost(ana);
        TextView lblGrupo = novoPost.findViewById(R.id.lblNomePessoa);
        esperar(() -> "Cinéfilos".equals(lblGrupo.getText().toString()));
        escrever(novoPost, "olha");
        novoPost.findViewById(R.id.layoutFoto).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        devolverFoto(novoPost, shadowOf(novoPost).getNextStartedActivityForResult().intent, 64, 48);
        ImageView imgFoto = novoPost.findViewById(R.id.imgFoto);
        esperar(() -> imgFoto.getDrawable() instanceof BitmapDrawable);
        // the reduction of a second photo stays waiting
        ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
        // Tapping the photo already shown opens the dialog again to pick a second one.
        imgFoto.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        devolverFoto(novoPost, shadowOf(novoPost).getNextStartedActivityForResult().intent, 32, 96);
        // reset restores the normal executor for later tasks, while the reduction queued in the
        // list is never run.
        ShadowPausedAsyncTask.reset();

        shadowOf(novoPost).clickMenuItem(R.id.publicar);
        esperar(() -> backend.getLoja().posts.size() == 2);
        assertEquals("olha", backend.getLoja().posts.get(1).getMensagem());
        // Publishing while a reduction is pending sends the text alone; even the first photo,
        // already on screen, is not uploaded.
        assertNull(backend.getLoja().imagens.get("post/" + backend.getLoja().posts.get(1).getId()));
    }

    @Test
    public void semTextoNemFotoMarcaAMensagemENaoEnvia() throws Exception {
        Activity novoPost = abrirNovoPost(cadastrar("Ana Souza", "ana@exemplo.com"));
        shadowOf(novoPost).clickMenuItem(R.id.publicar);

        // An empty post marks the message field with an error and sends nothing, so the only
        // salvarPost is the one from abrirNovoPost.
        assertEquals(novoPost.getString(R.string.digite_sua_mensagem), ((EditText) novoPost.findViewById(R.id.txtMensagem)).getError());
        assertEquals(1, pedidos("salvarPost"));
    }

    @Test
    public void grupoSugeridoPedeParaParticiparAntes() throws Exception {
        Usuario ana = cadastrar("Ana Souza", "ana@exemplo.com");
        // The group belongs to another user, and following its interest makes it appear as a
        // choice for ana.
        criarGrupo(cadastrar("Bruno Lima", "bruno@exemplo.com"), "Cinéfilos", "Cinema");
        seguirInteresse(ana, "Cinema");
        Activity novoPost = abrirNovoPost(ana);
        novoPost.findViewById(R.id.cardGrupo).performClick();
        Activity selecione = seguir(novoPost);
        RecyclerView grupos = selecione.findViewById(R.id.recyclerGrupos);
        esperar(() -> total(grupos) == 2);
        tocar(grupos, 1);
        retomar(novoPost);
        escrever(novoPost, "Oi, grupo");
        shadowOf(novoPost).clickMenuItem(R.id.publicar);

        TextView mensagem = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        // Posting to a group ana has not joined shows a dialog asking her to join first, and
        // nothing is sent.
        assertEquals(novoPost.getString(R.string.voce_precisa_participar_deste_grupo), mensagem.getText().toString());
        assertEquals(1, pedidos("salvarPost"));
    }
}
