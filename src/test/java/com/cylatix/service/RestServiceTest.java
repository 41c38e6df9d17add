/*
 * Checks how the services' REST calls map server answers, against the test server. The cases are a
 * body mapped to a class, to an array and to a String, a call with no result class, and a refused
 * request. Further tests cover what happens while the server is down. Retorno records what each
 * callback received, and esperar waits on its chegou before the asserts read it.
 */
package com.cylatix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import com.cylatix.TesteApp;
import com.cylatix.backend.Backend;
import com.cylatix.comentario.Comentario;
import com.cylatix.comentario.ComentarioService;
import com.cylatix.configuracao.Configuracao;
import com.cylatix.configuracao.ConfiguracaoService;
import com.cylatix.interesse.InteressePeso;
import com.cylatix.interesse.InteresseService;
import com.cylatix.interesse.UsuarioInteresse;
import com.cylatix.post.Post;
import com.cylatix.post.PostService;
import com.cylatix.usuario.Usuario;
import com.cylatix.usuario.UsuarioService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

public class RestServiceTest extends TesteApp {

    /**
     * The Robolectric application, handed to each service.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** What reached the callback: the envelope and the mapped dados. */
    private static class Retorno<T> implements RestServiceListener<T> {
        /**
         * The envelope sits in an AtomicReference so that setting it publishes the callback's
         * result to the test thread.
         */
        final AtomicReference<JsonContainer> envelope = new AtomicReference<JsonContainer>();
        T dados;

        @Override
        public void processCallback(JsonContainer retorno, T dados) {
            // dados is written before the envelope is published, so a thread that sees chegou true
            // also sees dados.
            this.dados = dados;
            envelope.set(retorno);
        }

        /**
         * True after the first callback of any kind, including a refusal, since the envelope is
         * set in every case.
         */
        boolean chegou() {
            return envelope.get() != null;
        }
    }

    /**
     * Registers a user with a fixed name and password through UsuarioService and returns what the
     * callback mapped: the user with its server id.
     */
    private Usuario cadastrar(String email) throws Exception {
        Usuario novo = new Usuario();
        novo.setNome("Ana Souza");
        novo.setEmail(email);
        novo.setSenha("segredo");
        Retorno<Usuario> retorno = new Retorno<Usuario>();
        new UsuarioService(context).novo(novo, retorno);
        esperar(retorno::chegou);
        return retorno.dados;
    }

    @Test
    public void postComCorpoERespostaMapeadaParaAClasse() throws Exception {
        Usuario usuario = cadastrar("ana@exemplo.com");

        assertEquals("Ana Souza", usuario.getNome());
        // The e-mail sent in the body reached the server's record.
        assertEquals("ana@exemplo.com", backend.getLoja().usuarios.get(usuario.getId()).getEmail());
    }

    @Test
    public void respostaMapeadaParaArrayEChamadaSemClasseDeResultado() throws Exception {
        Usuario usuario = cadastrar("ana@exemplo.com");
        UsuarioInteresse ui = new UsuarioInteresse();
        ui.setIdUsuario(usuario.getId());
        ui.setChaveInte("Cinema");
        Retorno<Object> semClasse = new Retorno<Object>();
        new InteresseService(context).adicionarInteresse(ui, semClasse);
        esperar(semClasse::chegou);
        // Without a result class the envelope still reports success, but dados stays null.
        assertTrue(semClasse.envelope.get().getSucesso());
        assertNull(semClasse.dados);

        Retorno<InteressePeso[]> interesses = new Retorno<InteressePeso[]>();
        new UsuarioService(context).interesses(usuario.getId(), interesses);
        esperar(interesses::chegou);
        // The answer is mapped to an array with one entry per interest.
        assertEquals(1, interesses.dados.length);
        assertEquals("Cinema", interesses.dados[0].getChave());
    }

    @Test
    public void respostaMapeadaParaString() throws Exception {
        Usuario usuario = cadastrar("ana@exemplo.com");
        Post post = new Post();
        post.setIdUsuarioCriador(usuario.getId());
        post.setMensagem("Oi, mundo");
        Retorno<String> retorno = new Retorno<String>();
        // A null bitmap saves a post with text only, and the answer maps to a String holding the
        // new post's id.
        new PostService(context).salvarPost(null, post, retorno);
        esperar(retorno::chegou);

        assertEquals(backend.getLoja().posts.get(0).getId(), retorno.dados);
        assertEquals("Oi, mundo", backend.getLoja().posts.get(0).getMensagem());
    }

    @Test
    public void pedidoRecusadoChegaComSucessoFalsoEADescricao() throws Exception {
        cadastrar("ana@exemplo.com");
        Usuario login = new Usuario();
        login.setEmail("ana@exemplo.com");
        login.setSenha("errada");
        Retorno<Usuario> retorno = new Retorno<Usuario>();
        new UsuarioService(context).login(login, retorno);
        esperar(retorno::chegou);

        // A refused request still calls back: success is false, the description carries the
        // server's code and dados is null.
        assertFalse(retorno.envelope.get().getSucesso());
        assertEquals("email_ou_senha_invalidos", retorno.envelope.get().getDescricao());
        assertNull(retorno.dados);
    }

    @Test
    public void erroEmMenosDeUmSegundoNaoMostraOAvisoDeEspera() throws Exception {
        backend.parar();
        new ComentarioService(context).listarPorPost("1", new Retorno<Comentario[]>());
        esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        // The wait notice is meant for requests lasting over a second, so the main clock is moved
        // past that mark after the error, and no dialog may be showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        Dialog aviso = ShadowDialog.getLatestDialog();
        assertTrue(aviso == null || !aviso.isShowing());
        // The server is started again and kept in backend for the tests that follow.
        backend = Backend.iniciar();
    }

    @Test
    public void semConexaoTentaDeNovoAteOServidorVoltar() throws Exception {
        backend.parar();
        Retorno<Configuracao[]> retorno = new Retorno<Configuracao[]>();
        new ConfiguracaoService(context).carregarConfiguracoes(retorno);
        esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        // While the server is down a toast is shown, but the callback does not fire.
        assertFalse(retorno.chegou());

        backend = Backend.iniciar();
        // Once the server is back, the call is retried and the callback receives the
        // configurations, with MINIMO_INTERESSES first.
        esperar(retorno::chegou);
        assertEquals("MINIMO_INTERESSES", retorno.dados[0].getChave());
    }
}
