/*
 * Robolectric tests of Ana's notifications: the list opened from the main screen's menu, clearing
 * that list, the alarm-driven fetch of new notifications, and GCM pushes that become system
 * notifications. Data is set up through the app's own services against the backend store. The
 * tests then drive the screens and check both the store and the application-wide PurpleBag. The
 * periodic fetch is exercised by taking the intent of the next scheduled alarm and starting
 * NotificacaoIntentService with it by hand. Push tests broadcast a RECEIVE intent, run the service
 * it starts, wait for notification 1 and return the intent its tap would fire.
 */
package com.cylatix.notificacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.cylatix.R;
import com.cylatix.TesteApp;
import com.cylatix.chat.ChatActivity;
import com.cylatix.chat.ChatService;
import com.cylatix.chat.Mensagem;
import com.cylatix.comentario.Comentario;
import com.cylatix.comentario.ComentarioService;
import com.cylatix.gcm.GcmNotificationIntentService;
import com.cylatix.grupo.ConviteGrupo;
import com.cylatix.grupo.GrupoActivity;
import com.cylatix.grupo.GrupoService;
import com.cylatix.pessoa.PessoaActivity;
import com.cylatix.post.DetalhePostActivity;
import com.cylatix.post.Post;
import com.cylatix.principal.PrincipalActivity;
import com.cylatix.usuario.BemvindoActivity;
import com.cylatix.usuario.Usuario;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

public class NotificacaoTest extends TesteApp {

    /**
     * Context shared by the service calls in preparar and by the broadcast in empurrar.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by preparar or by each test before any helper reads it; empurrar builds its push with
     * bruno as sender, so bruno must be set before it runs.
     */
    private Usuario ana;
    private Usuario bruno;
    private Activity principal;

    /** Bruno follows Ana, comments on her post, invites her to his group and writes to her. */
    private void preparar() throws Exception {
        ana = cadastrar("Ana Souza", "ana@exemplo.com");
        bruno = cadastrar("Bruno Lima", "bruno@exemplo.com");
        seguirPessoa(bruno, ana);
        Post post = postar(ana, "meu post");
        Comentario comentario = new Comentario();
        comentario.setIdPost(post.getId());
        comentario.setIdUsuarioCriador(bruno.getId());
        comentario.setNomeUsuarioCriador(bruno.getNome());
        comentario.setMensagem("legal");
        pedir(cb -> new ComentarioService(app).inserirComentario(comentario, cb));
        ConviteGrupo convite = new ConviteGrupo();
        convite.setIdGrupo(criarGrupo(bruno, "Rock", "Rock Nacional"));
        convite.setIdUsuario(bruno.getId());
        convite.setIdUsuariosConvidados(Arrays.asList(ana.getId()));
        pedir(cb -> new GrupoService(app).convidarPessoas(convite, cb));
        String idChat = pedir(cb -> new ChatService(app).novoChatPrivado(bruno.getId(), ana.getId(), cb));
        Mensagem mensagem = new Mensagem();
        mensagem.setIdChat(idChat);
        mensagem.setIdUsuario(bruno.getId());
        mensagem.setMensagem("oi Ana");
        pedir(cb -> new ChatService(app).salvarMensagem(mensagem, cb));
    }

    /** The main screen, with the polling it starts run once. */
    private void abrirPrincipalComNotificacoes() throws Exception {
        principal = abrirPrincipal(ana);
        // Runs the service the main screen started; its start intent must carry extras.
        Intent inicio = rodarServico();
        assertNotNull(inicio.getExtras());
        // The polling caches its result in the bag under "notificacoes", where the tests below
        // read it.
        esperar(() -> PurpleBag.getApplicationBag().getAttribute("notificacoes") != null);
        // Sets aside the screens started while loading, so the next seguir(principal) reaches the
        // screen that the menu click opens.
        esquecerAbertas(principal);
    }

    /**
     * Reads the next alarm from the shadow AlarmManager and returns the intent its PendingIntent
     * would deliver; with no alarm scheduled, alarme is null and the test fails with a
     * NullPointerException.
     */
    private static Intent proximaBusca() {
        ShadowAlarmManager.ScheduledAlarm alarme = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        return shadowOf(alarme.operation).getSavedIntent();
    }

    @Test
    public void listaMarcaLidasEAbreOAlvoDeCadaTipo() throws Exception {
        preparar();
        abrirPrincipalComNotificacoes();
        shadowOf(principal).clickMenuItem(R.id.notificacoes);
        Activity lista = seguir(principal);
        RecyclerView cartoes = lista.findViewById(R.id.recyclerNots);
        // Five cards, newest first: the welcome notification plus the follow, comment, invite and
        // chat made in preparar, so the chat is on top.
        assertEquals(5, total(cartoes));
        assertEquals("Bruno Lima: oi Ana", ((TextView) item(cartoes, 0).findViewById(R.id.lblNome)).getText().toString());
        // Opening the list marks every stored notification of Ana's as read.
        esperar(() -> backend.getLoja().notificacoesPara(ana.getId()).stream().allMatch(Notificacao::getFgLido));

        // A sixth notification, from Carla, is made while the list is open; the alarm intent is
        // then fed to the service as if the alarm had fired.
        seguirPessoa(cadastrar("Carla Dias", "carla@exemplo.com"), ana);
        Robolectric.buildService(NotificacaoIntentService.class, proximaBusca()).create().startCommand(0, 1);
        esperar(() -> ((List<?>) PurpleBag.getApplicationBag().getAttribute("notificacoes")).size() == 6);

        // The open list is not rebuilt by that fetch, so positions 0 to 3 still hold the chat,
        // invite, comment and follow. That is why the last click opens Bruno's profile rather than
        // Carla's.
        Class<?>[] alvos = {ChatActivity.class, GrupoActivity.class, DetalhePostActivity.class, PessoaActivity.class};
        for (int i = 0; i < alvos.length; i++) {
            item(cartoes, i).findViewById(R.id.cv).performClick();
            assertEquals(alvos[i].getName(), shadowOf(lista).getNextStartedActivity().getComponent().getClassName());
        }
        // The follow card puts its sender under "pessoa" before starting PessoaActivity.
        assertEquals(bruno.getId(), ((Usuario) PurpleBag.getApplicationBag().getAttribute("pessoa")).getId());
    }

    @Test
    public void limparPerguntaAntesENaoMantemALista() throws Exception {
        preparar();
        abrirPrincipalComNotificacoes();
        shadowOf(principal).clickMenuItem(R.id.notificacoes);
        Activity lista = seguir(principal);
        esperar(() -> backend.getLoja().notificacoesPara(ana.getId()).stream().allMatch(Notificacao::getFgLido));

        shadowOf(lista).clickMenuItem(R.id.limpar);
        // Negative answer: nothing is cleared and the list stays open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // An always-true condition, so nothing is awaited before the checks that follow.
        esperar(() -> true);
        assertFalse(lista.isFinishing());
        assertNotNull(PurpleBag.getApplicationBag().getAttribute("notificacoes"));

        shadowOf(lista).clickMenuItem(R.id.limpar);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Positive answer deletes Ana's notifications in the store, drops the cached list from the
        // bag and closes the screen.
        esperar(() -> backend.getLoja().notificacoesPara(ana.getId()).isEmpty());
        assertNull(PurpleBag.getApplicationBag().getAttribute("notificacoes"));
        assertTrue(lista.isFinishing());
    }

    @Test
    public void buscaPeriodicaTrazNovasEAtualizaAContagem() throws Exception {
        ana = cadastrar("Ana Souza", "ana@exemplo.com");
        abrirPrincipalComNotificacoes();
        // With no one else registered, Ana has only the welcome notification, so the menu title
        // ends in (1).
        esperar(() -> menuDaBarra(principal).findItem(R.id.notificacoes).getTitle().toString().endsWith("(1)"));
        Intent proxima = proximaBusca();
        // The polling schedules its own next run: the next alarm targets NotificacaoIntentService.
        assertEquals(NotificacaoIntentService.class.getName(), proxima.getComponent().getClassName());

        seguirPessoa(cadastrar("Bruno Lima", "bruno@exemplo.com"), ana);
        Robolectric.buildService(NotificacaoIntentService.class, proxima).create().startCommand(0, 1);
        // Bruno's follow brings the total to two, and the newest is cached as "ultimaNotificacao"
        // with sender type PESSOA.
        esperar(() -> ((List<?>) PurpleBag.getApplicationBag().getAttribute("notificacoes")).size() == 2);
        assertEquals(TipoRemetenteEnum.PESSOA, ((Notificacao) PurpleBag.getApplicationBag().getAttribute("ultimaNotificacao")).getTipoRemetente());
        // One request to this path so far, from the alarm-driven run.
        assertEquals(1, pedidos("notificacao/carregarNovas/" + ana.getId()));
        // The menu count is refreshed when the screen resumes, so it now ends in (2).
        retomar(principal);
        assertTrue(menuDaBarra(principal).findItem(R.id.notificacoes).getTitle().toString().endsWith("(2)"));
    }

    /** The push reaches the app's receiver with no screen open; the tap on the notification it shows. */
    private Intent empurrar(String tipo, String idLink, String mensagem) throws Exception {
        // The message extra is JSON built by concatenation; mensagem and idLink are not escaped,
        // so they must hold no quote or backslash. Every push has id 9 and Bruno as sender.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.addCategory("com.cylatix");
        push.setPackage("com.cylatix");
        push.putExtra("message", "{\"id\":\"9\",\"mensagem\":\"" + mensagem + "\",\"tipoRemetente\":\"" + tipo + "\","
                + "\"idRemetente\":\"" + bruno.getId() + "\",\"nomeRemetente\":\"Bruno Lima\",\"idLink\":\"" + idLink + "\"}");
        app.sendBroadcast(push);
        // The receiver starts a service; the test waits for that start and then runs it.
        esperar(() -> !shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().isEmpty());
        Intent servico = rodarServico();
        assertEquals(GcmNotificationIntentService.class.getName(), servico.getComponent().getClassName());

        NotificationManager gerenciador = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the service waits 15 s before it shows a push
        for (int i = 0; i < 300 && shadowOf(gerenciador).getNotification(1) == null; i++) {
            Thread.sleep(100);
            esperar(() -> true);
        }
        Notification notificacao = shadowOf(gerenciador).getNotification(1);
        assertEquals(mensagem, shadowOf(notificacao).getContentText().toString());

        // The tap goes to BemvindoActivity, which decides where to go next; callers open this
        // intent to follow it.
        Intent toque = shadowOf(notificacao.contentIntent).getSavedIntent();
        assertEquals(BemvindoActivity.class.getName(), toque.getComponent().getClassName());
        return toque;
    }

    @Test
    public void pushDeChatNumProcessoNovoViraNotificacaoQueAbreOChat() throws Exception {
        ana = entrar(cadastrar("Ana Souza", "ana@exemplo.com"));
        bruno = cadastrar("Bruno Lima", "bruno@exemplo.com");
        // a process the push itself started: the user is only in the local store
        PurpleBag.getApplicationBag().setAttribute("usuario", null);
        // With no user in the bag, the welcome screen must read the logged-in user from the local
        // store before forwarding to the chat named by idLink 77.
        Activity bemvindo = abrir(empurrar("CHAT", "77", "Bruno Lima: oi Ana"));
        esperar(() -> shadowOf(bemvindo).peekNextStartedActivity() != null);
        assertEquals(ChatActivity.class.getName(), shadowOf(bemvindo).getNextStartedActivity().getComponent().getClassName());
        // The chat id from the push is handed to the chat screen through the bag.
        assertEquals("77", PurpleBag.getApplicationBag().getAttribute("idChat"));
    }

    @Test
    public void pushSemAlvoAbreOAppSemOAlvoDoPushAnterior() throws Exception {
        ana = entrar(cadastrar("Ana Souza", "ana@exemplo.com"));
        bruno = cadastrar("Bruno Lima", "bruno@exemplo.com");
        // Leftovers in the bag from an earlier push that pointed at a profile.
        PurpleBag.getApplicationBag().setAttribute("pessoa", bruno);
        PurpleBag.getApplicationBag().setAttribute("classNotificacao", PessoaActivity.class);
        // A NOVO_GRUPO push leads to no target screen, so the welcome screen must go to
        // PrincipalActivity and ignore the stale classNotificacao.
        Activity bemvindo = abrir(empurrar("NOVO_GRUPO", "Cinema", "Ainda não há um grupo de Cinema"));
        esperar(() -> shadowOf(bemvindo).peekNextStartedActivity() != null);
        assertEquals(PrincipalActivity.class.getName(), shadowOf(bemvindo).getNextStartedActivity().getComponent().getClassName());
    }
}
