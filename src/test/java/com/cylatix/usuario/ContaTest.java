/*
 * These tests cover signing up, signing in by email and by Facebook, the automatic entry of a
 * stored user, the terms page and the three-page intro. Each test starts from the launcher and
 * moves screen to screen through the activities each click starts. Each one checks three things:
 * the widgets on screen, the user saved on the device (via UsuarioFacade) and the test backend. On
 * the backend side it reads both the stored records (backend.getLoja()) and the requests received
 * (pedidos, backend.getPedidos()).
 */
package com.cylatix.usuario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;
import android.webkit.WebView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.cylatix.R;
import com.cylatix.TesteApp;
import com.cylatix.apresentacao.ApresentacaoActivity;
import com.cylatix.pessoa.PessoaActivity;
import com.cylatix.principal.PrincipalActivity;
import com.cylatix.termos.TermosActivity;
import com.facebook.login.widget.LoginButton;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ContaTest extends TesteApp {

    /**
     * The cast means the id must name an EditText; any other view type throws ClassCastException.
     */
    private static void preencher(Activity tela, int id, String texto) {
        ((EditText) tela.findViewById(id)).setText(texto);
    }

    /**
     * Gives the validation message set on the field, or null when the field passed or was never
     * checked.
     */
    private static CharSequence erro(Activity tela, int id) {
        return ((EditText) tela.findViewById(id)).getError();
    }

    /**
     * Launches the welcome screen, taps the sign-up button and returns the screen that tap opened.
     */
    private Activity abrirCadastro() throws Exception {
        Activity bemvindo = abrirPeloLauncher();
        bemvindo.findViewById(R.id.btnCadastro).performClick();
        return seguir(bemvindo);
    }

    /**
     * Fills all four sign-up fields and submits. It returns the sign-up screen itself once that
     * screen has started its next activity, so callers still have to call seguir to reach that
     * activity.
     */
    private Activity cadastrarPelaTela() throws Exception {
        Activity cadastro = abrirCadastro();
        preencher(cadastro, R.id.nome, "Ana Souza");
        preencher(cadastro, R.id.email, "ana@exemplo.com");
        preencher(cadastro, R.id.password, "segredo");
        preencher(cadastro, R.id.dataNascimento, "05/03/1990");
        cadastro.findViewById(R.id.email_sign_in_button).performClick();
        esperar(() -> shadowOf(cadastro).peekNextStartedActivity() != null);
        return cadastro;
    }

    @Test
    public void cadastroCriaOUsuarioGuardaELevaAApresentacao() throws Exception {
        Activity cadastro = cadastrarPelaTela();

        Activity apresentacao = seguir(cadastro);
        assertTrue(apresentacao instanceof ApresentacaoActivity);
        // The id of the user saved on the device is the key into the backend's store, so these
        // checks also prove that the local and server copies share one id.
        Usuario guardado = new UsuarioFacade(cadastro).retrievePrimeiro();
        assertEquals("Ana Souza", backend.getLoja().usuarios.get(guardado.getId()).getNome());
        // The seen-intro flag is already true on the server by the time the intro opens.
        assertTrue(backend.getLoja().usuarios.get(guardado.getId()).getFgViuApresentacao());
        assertTrue(cadastro.isFinishing());
    }

    @Test
    public void cadastroComCampoVazioMarcaOCampoENaoEnviaNada() throws Exception {
        Activity cadastro = abrirCadastro();
        preencher(cadastro, R.id.email, "ana@exemplo.com");
        preencher(cadastro, R.id.password, "segredo");
        cadastro.findViewById(R.id.email_sign_in_button).performClick();
        // The condition is true at its first check, so this wait ends immediately. Validation must
        // therefore already have marked the fields, with no request sent.
        esperar(() -> true);

        assertEquals(cadastro.getString(R.string.campo_obrigatorio), erro(cadastro, R.id.nome));
        assertEquals(cadastro.getString(R.string.campo_obrigatorio), erro(cadastro, R.id.dataNascimento));
        assertTrue(backend.getPedidos().isEmpty());

        preencher(cadastro, R.id.nome, "Ana Souza");
        // Tapping the birth-date field opens a DatePickerDialog instead of taking typed text.
        cadastro.findViewById(R.id.dataNascimento).performClick();
        DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so (1990, 2, 5) picks 5 March 1990, the same date that
        // cadastrarPelaTela types as 05/03/1990.
        data.updateDate(1990, 2, 5);
        data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> !data.isShowing());
        cadastro.findViewById(R.id.email_sign_in_button).performClick();
        // Picking a date clears the earlier required-field error. The next submit then reaches the
        // server as a "usuario/novo" request.
        assertNull(erro(cadastro, R.id.dataNascimento));
        esperar(() -> pedidos("usuario/novo") > 0);
    }

    private Activity abrirLogin() throws Exception {
        Activity bemvindo = abrirPeloLauncher();
        bemvindo.findViewById(R.id.btnLogin).performClick();
        return seguir(bemvindo);
    }

    @Test
    public void loginComEmailESenhaAbreATelaPrincipal() throws Exception {
        Usuario ana = cadastrar("Ana Souza", "ana@exemplo.com");
        // The seen-intro flag is set both on the local object and on the server copy. With it set,
        // a login goes straight to PrincipalActivity, unlike the Facebook test below, where a new
        // user gets the intro.
        ana.setFgViuApresentacao(true);
        backend.getLoja().usuarios.get(ana.getId()).setFgViuApresentacao(true);
        Activity login = abrirLogin();
        preencher(login, R.id.email, "ana@exemplo.com");
        // This must be the password cadastrar gave the account; the next test's "errada" is
        // refused.
        preencher(login, R.id.password, "segredo");
        login.findViewById(R.id.email_sign_in_button).performClick();
        esperar(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(PrincipalActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A successful login saves the signed-in user on the device under the server's id.
        assertEquals(ana.getId(), new UsuarioFacade(login).retrievePrimeiro().getId());
    }

    @Test
    public void loginRecusadoMostraAMensagemDoServidor() throws Exception {
        cadastrar("Ana Souza", "ana@exemplo.com");
        Activity login = abrirLogin();
        preencher(login, R.id.email, "ana@exemplo.com");
        preencher(login, R.id.password, "errada");
        login.findViewById(R.id.email_sign_in_button).performClick();
        // The server's refusal arrives as an alert dialog, so the test waits for one to exist
        // before reading its message.
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        TextView mensagem = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(login.getString(R.string.email_ou_senha_invalidos), mensagem.getText().toString());
        // After a refused login, nothing is saved on the device.
        assertNull(new UsuarioFacade(login).retrievePrimeiro());
    }

    @Test
    public void loginConfereOEmailEOTamanhoDaSenha() throws Exception {
        Activity login = abrirLogin();
        // Both fields fail on the device at once. A text without "@" gets email_invalido, and a
        // four-character password gets senha_pequena, while the seven-character "segredo" passes
        // elsewhere. The empty request list shows that no request left.
        preencher(login, R.id.email, "ana.exemplo.com");
        preencher(login, R.id.password, "abcd");
        login.findViewById(R.id.email_sign_in_button).performClick();

        assertEquals(login.getString(R.string.email_invalido), erro(login, R.id.email));
        assertEquals(login.getString(R.string.senha_pequena), erro(login, R.id.password));
        assertTrue(backend.getPedidos().isEmpty());
    }

    @Test
    public void loginPeloFacebookCriaOUsuarioEAbreAApresentacao() throws Exception {
        Usuario ana = cadastrar("Ana Souza", "ana@exemplo.com");
        FotoUpload foto = new FotoUpload();
        foto.setIdUsuario(ana.getId());
        // Ana gets an 8x8 avatar on the server first. Her avatar address then serves as the
        // Facebook profile's "picture", which the new user's avatar must be copied from.
        pedir(cb -> new UsuarioService(RuntimeEnvironment.getApplication()).uploadFotoAvatar(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), foto, cb));
        String picture = new UsuarioService(RuntimeEnvironment.getApplication()).mostrarAvatarUrl(ana.getId());
        // This registers the profile that the next tap of the login button delivers to the
        // screen's callback.
        LoginButton.registrarPerfil(new JSONObject().put("id", "fb-42").put("name", "Bruno Lima").put("email", "bruno@exemplo.com").put("picture", picture));
        Activity bemvindo = abrirPeloLauncher();
        bemvindo.findViewById(R.id.login_button).performClick();
        esperar(() -> shadowOf(bemvindo).peekNextStartedActivity() != null);

        // A user first met through Facebook is sent to the intro, not the main screen.
        assertEquals(ApresentacaoActivity.class.getName(), shadowOf(bemvindo).getNextStartedActivity().getComponent().getClassName());
        Usuario guardado = new UsuarioFacade(bemvindo).retrievePrimeiro();
        assertEquals("fb-42", backend.getLoja().usuarios.get(guardado.getId()).getIdFacebook());
        assertEquals("Bruno Lima", backend.getLoja().usuarios.get(guardado.getId()).getNome());
        // The bytes stored for the new user's avatar equal Ana's, which shows the picture address
        // was fetched and re-uploaded under the new id.
        assertArrayEquals(backend.getLoja().imagens.get("avatar/" + ana.getId()), backend.getLoja().imagens.get("avatar/" + guardado.getId()));
    }

    @Test
    public void usuarioGuardadoEntraSozinhoEEnviaOGcmId() throws Exception {
        entrar(cadastrar("Ana Souza", "ana@exemplo.com"));
        PurpleBag.getApplicationBag().setAttribute("usuario", null);
        Activity bemvindo = abrirPeloLauncher();
        esperar(() -> pedidos("atualizarInfoNotificacao") > 0);

        assertEquals(PrincipalActivity.class.getName(), shadowOf(bemvindo).getNextStartedActivity().getComponent().getClassName());
        Usuario ana = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
        // The GCM id sent in the "atualizarInfoNotificacao" request is the same value held in the
        // bag.
        assertEquals(PurpleBag.getApplicationBag().getAttribute("gcmId"),
                backend.getLoja().infoNotificacao.get(ana.getId()).getIdChaveAndroid());
        assertTrue(bemvindo.isFinishing());
    }

    @Test
    public void usuarioGuardadoComNotificacaoPendenteAbreOAlvo() throws Exception {
        entrar(cadastrar("Ana Souza", "ana@exemplo.com"));
        // A pending notification is described by two bag entries: the object under "pessoa" and
        // the target screen class under "classNotificacao".
        PurpleBag.getApplicationBag().setAttribute("pessoa", new Usuario("1"));
        PurpleBag.getApplicationBag().setAttribute("classNotificacao", PessoaActivity.class);
        Activity bemvindo = abrirPeloLauncher();
        esperar(() -> shadowOf(bemvindo).peekNextStartedActivity() != null);

        assertEquals(PessoaActivity.class.getName(), shadowOf(bemvindo).getNextStartedActivity().getComponent().getClassName());
        // Opening the target removes "classNotificacao" from the bag, so a later launch goes to
        // the usual screen.
        assertNull(PurpleBag.getApplicationBag().getAttribute("classNotificacao"));
    }

    @Test
    public void termosCarregaAPaginaDoServidor() throws Exception {
        Activity bemvindo = abrirPeloLauncher();
        bemvindo.findViewById(R.id.lblTermos).performClick();
        Activity termos = seguir(bemvindo);

        assertTrue(termos instanceof TermosActivity);
        // Robolectric's WebView only records the address it was asked to load. The test therefore
        // reads that address and opens it itself to check that the local server answers with the
        // terms page.
        String url = shadowOf((WebView) termos.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:8089/pages/termos/termos.jsf", url);
        try (InputStream pagina = new URL(url).openStream()) {
            assertTrue(new String(pagina.readAllBytes(), StandardCharsets.UTF_8).contains("Termos de uso"));
        }
    }

    @Test
    public void apresentacaoPassaAsTresPaginasEAbreATelaPrincipal() throws Exception {
        Activity apresentacao = seguir(cadastrarPelaTela());
        TextView proximo = apresentacao.findViewById(R.id.btnProximo);
        // Two taps bring the intro to its third page, where the button text changes to ir_cylatix.
        // A third tap leaves for the main screen and closes the intro.
        proximo.performClick();
        proximo.performClick();
        esperar(() -> true);
        assertEquals(apresentacao.getString(R.string.ir_cylatix), proximo.getText().toString());
        proximo.performClick();

        assertEquals(PrincipalActivity.class.getName(), shadowOf(apresentacao).getNextStartedActivity().getComponent().getClassName());
        assertTrue(apresentacao.isFinishing());
    }
}
