/*
 * These tests cover the profile editor. A test reaches it from the main feed: tapping the icon of
 * the first feed item opens the profile, and the profile's menu opens the editor. Covered are
 * saving all four fields, validation on the device, the server refusing an email already in use,
 * and uploading a new avatar that the profile then fetches again on resume. The ana and perfil
 * fields are set only by abrirEditor, so every test calls it first.
 */
package com.cylatix.usuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.cylatix.R;
import com.cylatix.TesteApp;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;


/**
 * Robolectric's native graphics mode gives bitmaps real pixel data, which the avatar test below
 * relies on when the returned photo is uploaded.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsuarioActivityTest extends TesteApp {

    private Usuario ana;
    /**
     * Kept so that the avatar test can resume this profile screen after the editor has saved.
     */
    private Activity perfil;

    /** The editor, opened from the own-profile menu. */
    private Activity abrirEditor() throws Exception {
        ana = cadastrar("Ana Souza", "ana@exemplo.com");
        // Ana needs a post so that the feed has an item whose icon leads to her profile.
        postar(ana, "oi");
        Activity principal = abrirPrincipal(ana);
        RecyclerView feed = principal.findViewById(R.id.recyclerFeed);
        // The test waits until the feed holds more than one entry before tapping the icon of the
        // first.
        esperar(() -> total(feed) > 1);
        esquecerAbertas(principal);
        item(feed, 0).findViewById(R.id.imgIcone).performClick();
        perfil = seguir(principal);
        shadowOf(perfil).clickMenuItem(R.id.mudar_info);
        return seguir(perfil);
    }

    private static void preencher(Activity tela, int id, String texto) {
        ((TextView) tela.findViewById(id)).setText(texto);
    }

    @Test
    public void editorSalvaNomeEmailSenhaENascimento() throws Exception {
        Activity editor = abrirEditor();
        // The editor opens already filled with the stored name.
        assertEquals("Ana Souza", ((EditText) editor.findViewById(R.id.nome)).getText().toString());
        preencher(editor, R.id.nome, "Ana Maria");
        preencher(editor, R.id.email, "ana.maria@exemplo.com");
        preencher(editor, R.id.password, "segredo2");
        preencher(editor, R.id.dataNascimento, "01/02/1990");
        editor.findViewById(R.id.email_sign_in_button).performClick();
        // A successful save closes the editor. The checks that follow read the server copy and the
        // in-memory user in the bag, and both must hold the new values.
        esperar(editor::isFinishing);

        Usuario salvo = backend.getLoja().usuarios.get(ana.getId());
        assertEquals("Ana Maria", salvo.getNome());
        assertEquals("ana.maria@exemplo.com", salvo.getEmail());
        assertEquals("segredo2", salvo.getSenha());
        assertEquals("01/02/1990", salvo.getNascimentoStr());
        assertEquals("Ana Maria", ((Usuario) PurpleBag.getApplicationBag().getAttribute("usuario")).getNome());
    }

    @Test
    public void editorConfereOsCamposAntesDeEnviar() throws Exception {
        Activity editor = abrirEditor();
        long antes = pedidos("usuario/atualizar ");
        preencher(editor, R.id.nome, "");
        preencher(editor, R.id.email, "ana.exemplo.com");
        // Three characters is too short, like the four rejected at login.
        preencher(editor, R.id.password, "abc");
        editor.findViewById(R.id.email_sign_in_button).performClick();

        assertEquals(editor.getString(R.string.campo_obrigatorio), ((EditText) editor.findViewById(R.id.nome)).getError());
        assertEquals(editor.getString(R.string.email_invalido), ((EditText) editor.findViewById(R.id.email)).getError());
        assertEquals(editor.getString(R.string.senha_pequena), ((EditText) editor.findViewById(R.id.password)).getError());
        assertEquals(antes, pedidos("usuario/atualizar "));
        assertFalse(editor.isFinishing());
    }

    @Test
    public void emailDeOutraPessoaMostraARecusaDoServidor() throws Exception {
        Activity editor = abrirEditor();
        // Bruno is created after the editor opened, so his email is already taken by the time Ana
        // tries to use it.
        cadastrar("Bruno Lima", "bruno@exemplo.com");
        preencher(editor, R.id.email, "bruno@exemplo.com");
        preencher(editor, R.id.dataNascimento, "01/02/1990");
        editor.findViewById(R.id.email_sign_in_button).performClick();
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        TextView mensagem = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(editor.getString(R.string.email_ja_cadastrado), mensagem.getText().toString());
        // After the refusal, Ana's server record keeps her old email.
        assertEquals("ana@exemplo.com", backend.getLoja().usuarios.get(ana.getId()).getEmail());
    }

    @Test
    public void novoAvatarVaiAoServidorEOPerfilOMostraDeNovo() throws Exception {
        Activity editor = abrirEditor();
        // Write-storage permission is granted up front so that the photo chooser can go on to the
        // gallery without a permission prompt.
        shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        editor.findViewById(R.id.imgIcone).performClick();
        // Item 0 of the chooser dialog starts the gallery for a result. devolverFoto then answers
        // that request with a 32x32 photo.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent galeria = shadowOf(editor).getNextStartedActivityForResult().intent;

        devolverFoto(editor, galeria, 32, 32);
        esperar(() -> backend.getLoja().imagens.containsKey("avatar/" + ana.getId()));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.imgIconeUp).getVisibility());
        // The "updateAvatar" flag in the bag marks that the avatar changed, and the profile screen
        // acts on it when resumed.
        assertTrue((Boolean) PurpleBag.getApplicationBag().getAttribute("updateAvatar"));

        long antes = pedidos("usuario/mostrarAvatar/" + ana.getId());
        retomar(perfil);
        // Resuming the profile must fetch the avatar again, which shows as a rise in the
        // "mostrarAvatar" request count for Ana.
        esperar(() -> pedidos("usuario/mostrarAvatar/" + ana.getId()) > antes);
        assertNotNull(backend.getLoja().imagens.get("avatar/" + ana.getId()));
    }
}
