/*
 * Robolectric tests for the galera tab of the main screen and for creating two kinds of chat: open
 * chats, which take the device's location, and closed chats, which invite people the user follows.
 * Each test first calls preparar, which sets the ana and bruno fields. It then drives the screens
 * through abrirGalera or abrirNovoChat, which set principal and read those fields, so preparar has
 * to run before them. Outcomes are checked in the views, in backend.getLoja() with its maps of
 * chats, users and participants, and in the PurpleBag application bag, where the screens leave
 * values such as idChat for the next screen.
 */
package com.cylatix.galera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.cylatix.R;
import com.cylatix.TesteApp;
import com.cylatix.chat.Chat;
import com.cylatix.chat.ChatActivity;
import com.cylatix.chat.TipoChat;
import com.cylatix.endereco.Endereco;
import com.cylatix.principal.PrincipalActivity;
import com.cylatix.usuario.Usuario;
import com.cylatix.usuario.UsuarioService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

public class GaleraTest extends TesteApp {

    private Usuario ana;
    private Usuario bruno;
    /**
     * Main screen opened for Ana by abrirGalera; abrirNovoChat clicks on it and takes the next
     * screen from it.
     */
    private Activity principal;

    /**
     * Ana follows Bruno, which is why Bruno is the single person offered when Ana builds a closed
     * chat in chatFechadoComPessoasSeguidas.
     */
    private void preparar() throws Exception {
        ana = cadastrar("Ana Souza", "ana@exemplo.com");
        bruno = cadastrar("Bruno Lima", "bruno@exemplo.com");
        seguirPessoa(ana, bruno);
    }

    /**
     * Only latitude and longitude are set; the same shape serves as a user's last position and as
     * a chat's epicentre.
     */
    private static Endereco posicao(double latitude, double longitude) {
        Endereco endereco = new Endereco();
        endereco.setLatitude(latitude);
        endereco.setLongitude(longitude);
        return endereco;
    }

    /** The galera tab of the main screen. */
    private void abrirGalera() throws Exception {
        principal = abrirPrincipal(ana);
        esquecerAbertas(principal);
        ((ViewPager) principal.findViewById(R.id.pager)).setCurrentItem(2);
        // The grid is looked up again on each check because its view may not exist yet, and the
        // tests read its adapter straight after this wait.
        esperar(() -> principal.findViewById(R.id.gridChatPerto) != null
                && ((GridView) principal.findViewById(R.id.gridChatPerto)).getAdapter() != null);
    }

    /** The new-chat choice, opened from the galera tab. */
    private Activity abrirNovoChat() throws Exception {
        abrirGalera();
        principal.findViewById(R.id.lblCriarChatGalera).performClick();
        // The returned screen is the choice between open and closed chat, which the tests click
        // into next.
        return seguir(principal);
    }

    @Test
    public void abaGaleraMostraChatsRecentesEPertoEAbreCada() throws Exception {
        preparar();
        Usuario carla = cadastrar("Carla Dias", "carla@exemplo.com");
        // Only the id and last position are filled in, enough for atualizarInfoLocal to place Ana
        // at (-23.55, -46.63) on the backend.
        Usuario local = new Usuario(ana.getId());
        local.setUltimaPosicao(posicao(-23.55, -46.63));
        pedir(cb -> new UsuarioService(RuntimeEnvironment.getApplication()).atualizarInfoLocal(local, cb));
        // The private chat's id is kept so it can be matched against the idChat the recent grid
        // leaves in the bag when its row is tapped.
        String privado = pedir(cb -> new com.cylatix.chat.ChatService(RuntimeEnvironment.getApplication()).novoChatPrivado(ana.getId(), bruno.getId(), cb));
        for (String nome : new String[]{"Praia", "Longe"}) {
            Chat aberto = new Chat();
            aberto.setNome(nome);
            aberto.setTipoChat(TipoChat.ABERTO);
            // Both open chats belong to Carla and share radius 5, so Ana can see them only through
            // distance. Praia's epicentre is 0.01 degrees off Ana's on each axis, about 1.5 km.
            // Longe's is about 0.65 and 3.4 degrees off, hundreds of kilometres away.
            aberto.setIdUsuarioCriador(carla.getId());
            aberto.setRaio(5);
            aberto.setEpicentro(nome.equals("Praia") ? posicao(-23.56, -46.64) : posicao(-22.9, -43.2));
            pedir(cb -> new com.cylatix.chat.ChatService(RuntimeEnvironment.getApplication()).novoChatGalera(null, aberto, cb));
        }
        abrirGalera();

        GridView recentes = principal.findViewById(R.id.gridChat);
        GridView perto = principal.findViewById(R.id.gridChatPerto);
        // The recent grid holds only the private chat, shown under the other person's name; the
        // nearby grid holds only Praia.
        assertEquals(1, recentes.getAdapter().getCount());
        assertEquals("Bruno Lima", ((Chat) recentes.getAdapter().getItem(0)).getNome());
        assertEquals(1, perto.getAdapter().getCount());
        assertEquals("Praia", ((Chat) perto.getAdapter().getItem(0)).getNome());

        // Tapping a nearby chat starts ChatActivity directly; tapping a recent one is checked
        // through the idChat it stores in the bag.
        perto.performItemClick(perto.getAdapter().getView(0, null, perto), 0, 0);
        assertEquals(ChatActivity.class.getName(), shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
        recentes.performItemClick(recentes.getAdapter().getView(0, null, recentes), 0, 0);
        assertEquals(privado, PurpleBag.getApplicationBag().getAttribute("idChat"));

        principal.findViewById(R.id.lblVerTodosChatsPerto).performClick();
        // Taking the nearby list's screen off the started queue leaves the all-chats screen from
        // lblVerTodosChats as the next one for seguir.
        shadowOf(principal).getNextStartedActivity();
        principal.findViewById(R.id.lblVerTodosChats).performClick();
        Activity todos = recriar(seguir(principal));
        RecyclerView lista = todos.findViewById(R.id.recyclerChats);
        // The full list loads its one chat asynchronously. The later filter checks need no wait,
        // so filtering works on the rows already loaded: "xyz" matches nothing and "bru" matches
        // Bruno Lima.
        esperar(() -> total(lista) == 1);
        buscar(todos, "xyz");
        assertEquals(0, total(lista));
        buscar(todos, "bru");
        assertEquals(1, total(lista));
    }

    @Test
    public void chatAbertoUsaALocalizacaoDoAparelho() throws Exception {
        preparar();
        Activity galera = abrirNovoChat();
        galera.findViewById(R.id.layoutChatAberto).performClick();
        Activity aberto = seguir(galera);

        // With an empty name, Criar marks txtNome with campo_obrigatorio instead of going on.
        aberto.findViewById(R.id.btnCriar).performClick();
        assertEquals(aberto.getString(R.string.campo_obrigatorio), ((EditText) aberto.findViewById(R.id.txtNome)).getError());

        // The location setup grants coarse location, turns on the network provider and feeds it a
        // reading at (-23.55, -46.63), stamped with the current time.
        shadowOf(aberto.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager gps = (LocationManager) aberto.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location aqui = new Location(LocationManager.NETWORK_PROVIDER);
        aqui.setLatitude(-23.55);
        aqui.setLongitude(-46.63);
        aqui.setTime(System.currentTimeMillis());
        shadowOf(gps).simulateLocation(aqui);
        ((EditText) aberto.findViewById(R.id.txtNome)).setText("Praia");
        aberto.findViewById(R.id.btnCriar).performClick();
        // The positive button of the confirmation dialog starts creation; the wait ends once the
        // new chat's screen is started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> shadowOf(aberto).peekNextStartedActivity() != null);

        // The created chat is found through the idChat in the bag. It is public and centred on the
        // device's reading, and the same reading became Ana's last position on the backend.
        Chat criado = backend.getLoja().chats.get(PurpleBag.getApplicationBag().getAttribute("idChat"));
        assertEquals("Praia", criado.getNome());
        assertTrue(criado.getFgPublico());
        assertEquals(-23.55, criado.getEpicentro().getLatitude(), 0.001);
        assertEquals(-46.63, backend.getLoja().usuarios.get(ana.getId()).getUltimaPosicao().getLongitude(), 0.001);

        // Back from the new chat leaves the creation screens, down to the main screen
        Activity chat = seguir(aberto);
        assertTrue(chat instanceof ChatActivity);
        chat.onBackPressed();
        Intent volta = shadowOf(chat).getNextStartedActivity();
        assertEquals(PrincipalActivity.class.getName(), volta.getComponent().getClassName());
        // CLEAR_TOP on the intent to PrincipalActivity is what drops the creation screens stacked
        // above the main screen.
        assertTrue((volta.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void semPermissaoDeLocalizacaoNadaECriado() throws Exception {
        preparar();
        Activity galera = abrirNovoChat();
        galera.findViewById(R.id.layoutChatAberto).performClick();
        Activity aberto = seguir(galera);
        ((EditText) aberto.findViewById(R.id.txtNome)).setText("Praia");
        aberto.findViewById(R.id.btnCriar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        esperar(() -> shadowOf(aberto).getLastRequestedPermission() != null);
        // The denial goes back with the request code the screen used, so the screen can match it
        // to its own request.
        int pedido = shadowOf(aberto).getLastRequestedPermission().requestCode;
        aberto.onRequestPermissionsResult(pedido, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        esperar(() -> true);
        // Nothing reaches the backend: no chat is stored and no novoChatGalera request was
        // counted.
        assertTrue(backend.getLoja().chats.isEmpty());
        assertEquals(0, pedidos("novoChatGalera"));
    }

    @Test
    public void chatFechadoComPessoasSeguidas() throws Exception {
        preparar();
        Activity galera = abrirNovoChat();
        galera.findViewById(R.id.layoutChatFechado).performClick();
        Activity fechado = seguir(galera);
        ((EditText) fechado.findViewById(R.id.txtNome)).setText("Amigos");
        // a first photo is shown; Criar is tapped while a second one is still being reduced
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Item 0 of the photo dialog starts a picking screen; devolverFoto answers it with a 64x48
        // picture, which counts as shown once imgFoto holds a BitmapDrawable.
        fechado.findViewById(R.id.layoutFoto).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        devolverFoto(fechado, shadowOf(fechado).getNextStartedActivity(), 64, 48);
        ImageView imgFoto = fechado.findViewById(R.id.imgFoto);
        esperar(() -> imgFoto.getDrawable() instanceof BitmapDrawable);
        imgFoto.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Replacing the executor with a list's add queues the AsyncTask for the second, 32x96
        // picture without running it, so its reduction never ends; reset restores the default
        // executor for the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
        devolverFoto(fechado, shadowOf(fechado).getNextStartedActivity(), 32, 96);
        ShadowPausedAsyncTask.reset();
        fechado.findViewById(R.id.btnCriar).performClick();
        // While the second picture is unfinished, Criar leaves no chatBitmap in the bag.
        assertNull(PurpleBag.getApplicationBag().getAttribute("chatBitmap"));
        Activity amigos = seguir(fechado);

        amigos.findViewById(R.id.btnCriar).performClick();
        // Criar with no one chosen shows selecione_pessoa in a dialog rather than creating the
        // chat.
        assertEquals(amigos.getString(R.string.selecione_pessoa),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        RecyclerView pessoas = amigos.findViewById(R.id.recyclerConvidarPessoas);
        // Bruno, followed by Ana in preparar, is the one candidate; "xyz" hides him and an empty
        // filter brings him back, each after a wait.
        esperar(() -> total(pessoas) == 1);
        buscar(amigos, "xyz");
        esperar(() -> total(pessoas) == 0);
        buscar(amigos, "");
        esperar(() -> total(pessoas) == 1);
        tocar(pessoas, 0);
        amigos.findViewById(R.id.btnCriar).performClick();
        esperar(() -> shadowOf(amigos).peekNextStartedActivity() != null);

        assertEquals(ChatActivity.class.getName(), shadowOf(amigos).getNextStartedActivity().getComponent().getClassName());
        String idChat = (String) PurpleBag.getApplicationBag().getAttribute("idChat");
        assertEquals("Amigos", backend.getLoja().chats.get(idChat).getNome());
        // The closed chat is not public and holds both the invited Bruno and Ana as its creator.
        assertFalse(backend.getLoja().chats.get(idChat).getFgPublico());
        assertTrue(backend.getLoja().participantes.get(idChat).contains(bruno.getId()));
        assertTrue(backend.getLoja().participantes.get(idChat).contains(ana.getId()));
    }
}
