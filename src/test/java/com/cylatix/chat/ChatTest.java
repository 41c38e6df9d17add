package com.cylatix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.cylatix.R;
import com.cylatix.TesteApp;
import com.cylatix.denuncia.DenunciaActivity;
import com.cylatix.denuncia.TipoDenunciaEnum;
import com.cylatix.usuario.Usuario;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class ChatTest extends TesteApp {

    private Usuario ana;
    private Usuario bruno;

    /**
     * Only ana goes through entrar, so she is the current user and the screen is titled with
     * bruno's name.
     */
    private void preparar() throws Exception {
        ana = entrar(cadastrar("Ana Souza", "ana@exemplo.com"));
        bruno = cadastrar("Bruno Lima", "bruno@exemplo.com");
    }

    private void enviar(Usuario autor, String idChat, String texto) throws Exception {
        Mensagem mensagem = new Mensagem();
        mensagem.setIdChat(idChat);
        mensagem.setIdUsuario(autor.getId());
        mensagem.setMensagem(texto);
        pedir(cb -> new ChatService(RuntimeEnvironment.getApplication()).salvarMensagem(mensagem, cb));
    }

    /** The chat, opened as its openers do: its id in the bag under "idChat". */
    private Activity abrirChat(String idChat) {
        // This is set before abrir, because abrir runs the activity's creation right away.
        PurpleBag.getApplicationBag().setAttribute("idChat", idChat);
        return abrir(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class));
    }

    private static String texto(RecyclerView lista, int posicao) {
        return ((TextView) item(lista, posicao).findViewById(R.id.message_text)).getText().toString();
    }

    @Test
    public void conversaCarregaEnviaBuscaAntigasERecebeNovas() throws Exception {
        preparar();
        String idChat = pedir(cb -> new ChatService(RuntimeEnvironment.getApplication()).novoChatPrivado(ana.getId(), bruno.getId(), cb));
        for (int i = 1; i <= 25; i++) {
            enviar(bruno, idChat, "msg " + i);
        }
        Activity chat = abrirChat(idChat);
        RecyclerView mensagens = chat.findViewById(R.id.recyclerMensagens);
        // Of the 25 stored messages only 20 load at first, with the newest last: index 19 holds
        // msg 25.
        esperar(() -> total(mensagens) == 20);
        assertEquals("Bruno Lima", chat.getTitle().toString());
        assertEquals("msg 25", texto(mensagens, 19));

        ((EditText) chat.findViewById(R.id.txtMensagem)).setText("oi Bruno");
        chat.findViewById(R.id.imgEnviar).performClick();
        assertEquals("oi Bruno", texto(mensagens, 20));
        // one's own message shows on the right
        assertTrue(((ViewGroup) item(mensagens, 20)).getChildAt(0).getLeft() > 240);
        esperar(() -> backend.getLoja().mensagens.size() == 26);
        assertEquals(ana.getId(), backend.getLoja().mensagens.get(25).getIdUsuario());

        // A 300-pixel-high list can scroll, unlike the 4000-pixel one that item lays out. The
        // large negative scroll reaches the top, which must ask for older messages exactly once.
        mensagens.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        mensagens.layout(0, 0, 480, 300);
        mensagens.scrollBy(0, -100000);
        esperar(() -> pedidos("listarMensagensAnteriores") == 1);
        // 26 = the 5 older messages + the first 20 + ana's own, with msg 1 now first.
        esperar(() -> total(mensagens) == 26);
        assertEquals("msg 1", texto(mensagens, 0));

        // bruno sends this outside the screen, yet it appears at index 26 without any action on
        // the chat.
        enviar(bruno, idChat, "resposta");
        esperar(() -> total(mensagens) == 27);
        assertEquals("resposta", texto(mensagens, 26));
    }

    /**
     * ana follows carla, so carla is the one person the add-people list offers. The group chat
     * starts with ana as creator plus bruno, hence two participants.
     */
    @Test
    public void menuMostraParticipantesAdicionaPessoasDenunciaESai() throws Exception {
        preparar();
        Usuario carla = cadastrar("Carla Dias", "carla@exemplo.com");
        seguirPessoa(ana, carla);
        Chat novo = new Chat();
        novo.setNome("Amigos");
        novo.setTipoChat(TipoChat.PRIVADO_GRUPO);
        novo.setIdUsuarioCriador(ana.getId());
        novo.setUsuarios(Arrays.asList(bruno.getId()));
        String idChat = pedir(cb -> new ChatService(RuntimeEnvironment.getApplication()).novoChatGrupoPrivado(null, novo, cb));
        Activity chat = abrirChat(idChat);
        esperar(() -> "Amigos".equals(chat.getTitle().toString()));

        shadowOf(chat).clickMenuItem(R.id.participantes);
        // seguir takes the participants screen off the queue, as it later does the add-people one,
        // so the report screen is the next one read at 683.
        Activity participantes = seguir(chat);
        RecyclerView pessoas = participantes.findViewById(R.id.recyclerPessoas);
        esperar(() -> total(pessoas) == 2);
        assertEquals(participantes.getString(R.string.participantes_de) + " Amigos", participantes.getTitle().toString());

        shadowOf(chat).clickMenuItem(R.id.adicionar_pessoas);
        Activity adicionar = seguir(chat);
        assertEquals(adicionar.getString(R.string.adicionar_pessoas), ((Button) adicionar.findViewById(R.id.btnCriar)).getText().toString());
        RecyclerView seguidos = adicionar.findViewById(R.id.recyclerConvidarPessoas);
        esperar(() -> total(seguidos) == 1);
        tocar(seguidos, 0);
        adicionar.findViewById(R.id.btnCriar).performClick();
        esperar(adicionar::isFinishing);
        assertTrue(backend.getLoja().participantes.get(idChat).contains(carla.getId()));

        shadowOf(chat).clickMenuItem(R.id.denunciar);
        assertEquals(DenunciaActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        // The report screen learns its subject only through the bag: the kind CHAT and this chat's
        // id.
        assertEquals(TipoDenunciaEnum.CHAT, PurpleBag.getApplicationBag().getAttribute("tipoDenuncia"));
        assertEquals(idChat, PurpleBag.getApplicationBag().getAttribute("idItemDenuncia"));

        shadowOf(chat).clickMenuItem(R.id.sair);
        esperar(() -> !backend.getLoja().participantes.get(idChat).contains(ana.getId()));
        assertTrue(chat.isFinishing());
        assertFalse(backend.getLoja().participantes.get(idChat).isEmpty());
    }
}
