/*
 * Drives the post detail screen end to end under Robolectric, against the test server held in
 * backend. Each test first registers two users with preparar and builds the data it needs through
 * the services or the TesteApp helpers. It then opens the detail in one of two ways: from the
 * second item of the feed, or by a post id left in the application bag. Actions go through real
 * views and menu items, and each result is checked on the screen and in the records of
 * backend.getLoja(), which is why many checks wait with esperar for the server side to catch up.
 */
package com.cylatix.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.cylatix.R;
import com.cylatix.TesteApp;
import com.cylatix.comentario.Comentario;
import com.cylatix.comentario.ComentarioService;
import com.cylatix.comentario.PostPesoActivity;
import com.cylatix.denuncia.Denuncia;
import com.cylatix.denuncia.TipoDenunciaEnum;
import com.cylatix.externo.easyphotopicker.EasyImageFiles;
import com.cylatix.usuario.Usuario;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * Native graphics mode gives real pixel operations, which createBitmap, eraseColor and the image
 * decoding in the photo test rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetalhePostTest extends TesteApp {

    /**
     * Set by preparar; every test calls it first, so both fields are null until then.
     */
    private Usuario ana;
    private Usuario bruno;

    /** Ana's post, opened from its card in her feed. */
    private Activity abrirDoFeed() throws Exception {
        Activity principal = abrirPrincipal(ana);
        RecyclerView feed = principal.findViewById(R.id.recyclerFeed);
        esperar(() -> total(feed) > 1);
        // Position 0 of the feed is not a post, so the post sits at position 1, and the wait for
        // more than one item makes sure that position exists before the click.
        item(feed, 1).findViewById(R.id.cv).performClick();
        // seguir returns the activity that the click started from the main screen, here the
        // detail.
        return seguir(principal);
    }

    /**
     * Builds the comment from the author's id and name and the post's id, and stores it through
     * ComentarioService before any screen shows it.
     */
    private void comentar(Usuario autor, Post post, String texto) throws Exception {
        Comentario comentario = new Comentario();
        comentario.setIdPost(post.getId());
        comentario.setIdUsuarioCriador(autor.getId());
        comentario.setNomeUsuarioCriador(autor.getNome());
        comentario.setMensagem(texto);
        pedir(cb -> new ComentarioService(RuntimeEnvironment.getApplication()).inserirComentario(comentario, cb));
    }

    /**
     * ana views and owns posts in most tests; bruno comments, likes or authors a post, depending
     * on the test.
     */
    private void preparar() throws Exception {
        ana = cadastrar("Ana Souza", "ana@exemplo.com");
        bruno = cadastrar("Bruno Lima", "bruno@exemplo.com");
    }

    @Test
    public void detalheListaOsComentariosEAcrescentaUmNovo() throws Exception {
        preparar();
        comentar(bruno, postar(ana, "meu post"), "que legal");
        Activity detalhe = abrirDoFeed();
        RecyclerView lista = detalhe.findViewById(R.id.recyclerComentarios);
        // Two items: the post itself at position 0 and the single comment at position 1.
        esperar(() -> total(lista) == 2);
        assertEquals("que legal", ((TextView) item(lista, 1).findViewById(R.id.lblNome)).getText().toString());
        // A plain text post with no link keeps the site preview card hidden.
        assertEquals(View.GONE, item(lista, 0).findViewById(R.id.cardSite).getVisibility());

        ((EditText) detalhe.findViewById(R.id.txtxMensagem)).setText("obrigada");
        detalhe.findViewById(R.id.imgEnviar).performClick();
        // The list grows to three right after the tap, before the server has answered, so the
        // comment is shown locally first.
        assertEquals(3, total(lista));
        // The server then holds two comments, the one from comentar and the new one, in that
        // order.
        esperar(() -> backend.getLoja().comentarios.size() == 2);
        Comentario novo = backend.getLoja().comentarios.get(1);
        assertEquals("obrigada", novo.getMensagem());
        // A new comment starts with a positive weight of zero.
        assertEquals(Long.valueOf(0), novo.getPesoPositivo());
    }

    @Test
    public void curtirDesfazerENaoCurtirNoDetalhe() throws Exception {
        preparar();
        Post post = postar(ana, "meu post");
        Activity detalhe = abrirDoFeed();
        RecyclerView lista = detalhe.findViewById(R.id.recyclerComentarios);
        // With no comments the list holds only the post.
        esperar(() -> total(lista) == 1);

        item(lista, 0).findViewById(R.id.imgGostei).performClick();
        // pesos maps a post id to a map from user id to weight; a like stores 1 for the user.
        esperar(() -> Integer.valueOf(1).equals(backend.getLoja().pesos.get(post.getId()).get(ana.getId())));
        assertEquals("1", ((TextView) item(lista, 0).findViewById(R.id.lblGostei)).getText().toString());
        item(lista, 0).findViewById(R.id.imgGostei).performClick();
        // A second tap on like undoes it by removing the user's entry, so the inner map becomes
        // empty instead of holding 0.
        esperar(() -> backend.getLoja().pesos.get(post.getId()).isEmpty());
        item(lista, 0).findViewById(R.id.imgNaoGostei).performClick();
        // A dislike stores -1 for the same user.
        esperar(() -> Integer.valueOf(-1).equals(backend.getLoja().pesos.get(post.getId()).get(ana.getId())));
    }

    @Test
    public void quemCurtiuAbreAListaDePessoas() throws Exception {
        preparar();
        Post post = postar(ana, "meu post");
        // bruno likes the post on the server before the detail opens, so one person stands behind
        // the likes count.
        pedir(cb -> new PostService(RuntimeEnvironment.getApplication()).mudarPesoPost(bruno.getId(), post.getId(), 1, cb));
        Activity detalhe = abrirDoFeed();
        RecyclerView lista = detalhe.findViewById(R.id.recyclerComentarios);
        esperar(() -> total(lista) == 1);

        // Tapping the likes count opens PostPesoActivity, which lists who liked.
        item(lista, 0).findViewById(R.id.lblCurtidas).performClick();
        Activity pessoas = seguir(detalhe);
        assertTrue(pessoas instanceof PostPesoActivity);
        ListView lv = pessoas.findViewById(R.id.listViewCurtidas);
        // The adapter is only set once the list of people has loaded.
        esperar(() -> lv.getAdapter() != null);
        assertEquals("Bruno Lima", ((Usuario) lv.getAdapter().getItem(0)).getNome());
    }

    @Test
    public void detalhePeloIdDaNotificacaoCarregaOPost() throws Exception {
        preparar();
        Post post = postar(ana, "meu post");
        entrar(ana);
        // The post id waits in the application bag under idPost, and the detail reads it when it
        // is started without extras.
        PurpleBag.getApplicationBag().setAttribute("idPost", post.getId());
        Activity detalhe;
        // the stand-in answers after the first frame, and so the menu, as on a device
        synchronized (backend.getLoja()) {
            detalhe = abrir(new Intent(RuntimeEnvironment.getApplication(), DetalhePostActivity.class));
            Menu antes = menuDaBarra(detalhe);
            // Until the post loads, the menu is either not built yet or lacks the report item.
            assertTrue(antes == null || antes.findItem(R.id.denunciar) == null);
        }
        RecyclerView lista = detalhe.findViewById(R.id.recyclerComentarios);
        esperar(() -> total(lista) == 1);

        assertEquals("meu post", ((TextView) item(lista, 0).findViewById(R.id.lblPorcentagem)).getText().toString());
        // The detail removes the id from the bag after reading it, so a later opening does not
        // reuse it.
        assertNull(PurpleBag.getApplicationBag().getAttribute("idPost"));
        // ana owns the post, so the menu offers delete.
        assertTrue(menuDaBarra(detalhe).findItem(R.id.excluir) != null);
    }

    @Test
    public void excluirOProprioPostPerguntaAntes() throws Exception {
        preparar();
        postar(ana, "meu post");
        Activity detalhe = abrirDoFeed();
        esperar(() -> true);

        shadowOf(detalhe).clickMenuItem(R.id.excluir);
        // The negative button cancels: the screen stays open and the post is still on the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        esperar(() -> true);
        assertFalse(detalhe.isFinishing());
        assertEquals(1, backend.getLoja().posts.size());

        shadowOf(detalhe).clickMenuItem(R.id.excluir);
        // The positive button deletes the post on the server, and the screen finishes after that.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> backend.getLoja().posts.isEmpty());
        assertTrue(detalhe.isFinishing());
    }

    @Test
    public void denunciaDoPostChegaAoServidor() throws Exception {
        preparar();
        Post post = postar(bruno, "post do bruno");
        // ana follows bruno so his post reaches her feed at the position abrirDoFeed opens.
        seguirPessoa(ana, bruno);
        Activity detalhe = abrirDoFeed();
        // The report item is offered because the post is not ana's.
        shadowOf(detalhe).clickMenuItem(R.id.denunciar);
        Activity denuncia = seguir(detalhe);
        ((EditText) denuncia.findViewById(R.id.txtMensagem)).setText("spam");
        shadowOf(denuncia).clickMenuItem(R.id.enviar);
        esperar(() -> backend.getLoja().denuncias.size() == 1);

        Denuncia recebida = backend.getLoja().denuncias.get(0);
        // The stored report names its kind, the reported post, the typed text and the reporting
        // user, and the report screen closes once it is sent.
        assertEquals(TipoDenunciaEnum.POST, recebida.getTipoDenuncia());
        assertEquals(post.getId(), recebida.getIdItemDenuncia());
        assertEquals("spam", recebida.getDescricao());
        assertEquals(ana.getId(), recebida.getIdUsuarioDenuncia());
        assertTrue(denuncia.isFinishing());
    }

    @Test
    public void salvarAFotoGravaOArquivoNaPasta() throws Exception {
        preparar();
        // A 40 by 30 red bitmap is saved with the post, so the detail has a photo to save.
        Bitmap foto = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        foto.eraseColor(Color.RED);
        Post post = new Post();
        post.setIdUsuarioCriador(ana.getId());
        post.setMensagem("foto");
        post.setCorImagem("#ffffff");
        pedir(cb -> new PostService(RuntimeEnvironment.getApplication()).salvarPost(foto, post, cb));
        Activity detalhe = abrirDoFeed();
        // the host's part: Fresco decodes here only with buffer memory and its Java transcoder
        Fresco.initialize(detalhe, ImagePipelineConfig.newBuilder(detalhe).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build());
        // Writing to shared storage needs this permission granted before the save item is used.
        shadowOf(detalhe.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        shadowOf(detalhe).clickMenuItem(R.id.salvar_foto);
        // The target folder comes from EasyImageFiles, the same place the app writes to.
        File pasta = new File(EasyImageFiles.getFolderLocation(detalhe), EasyImageFiles.getFolderName(detalhe));
        // listFiles is null while the folder does not exist, so the wait checks for that before
        // counting exactly one file.
        esperar(() -> pasta.listFiles() != null && pasta.listFiles().length == 1);
        // The saved file's name starts with the cylatix_ prefix.
        assertTrue(pasta.listFiles()[0].getName().startsWith("cylatix_"));
    }
}
