/*
 * Drives one chat screen from start to end. onCreate loads the chat and the first messages, and
 * two more paths add messages: a Handler poll, started in onResume and stopped in onPause, that
 * appends newer ones, and an upward scroll that prepends an older page. Every change to the shared
 * list goes through the adapter, and its indexes double as row positions. A sent message is shown
 * at once and then updated in place when the server replies, and polling pauses until that reply
 * arrives. The options menu depends on the loaded chat, so it is rebuilt once the chat arrives.
 */
package com.cylatix.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.cylatix.R;
import com.cylatix.denuncia.DenunciaActivity;
import com.cylatix.denuncia.TipoDenunciaEnum;
import com.cylatix.galera.NovoChatFechadoAmigosActivity;
import com.cylatix.pessoa.ListaPessoasActivity;
import com.cylatix.pessoa.TipoListaPessoasEnum;
import com.cylatix.principal.PrincipalActivity;
import com.cylatix.service.JsonContainer;
import com.cylatix.service.RestServiceListener;
import com.cylatix.usuario.Usuario;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A chat: its messages, oldest first, sending, older messages when scrolled to the top and newer
 * ones fetched every few seconds while the screen is open. The chat comes in the bag under
 * "idChat", and a private chat's title under "nomePessoa". Right after an open chat is created,
 * "novoChat" is true, and Back then leaves the creation screens too.
 */
public class ChatActivity extends AppCompatActivity {

    /**
     * Poll interval in milliseconds (3000 = 3 s); used both for the first post in onResume and for
     * each re-post in buscarNovas.
     */
    private static final long INTERVALO_NOVAS = 3000;

    private String idChat;
    private String nomePessoa;
    private boolean novoChat;
    /**
     * Null until carregarChat replies; the menu code checks for null before using it.
     */
    private Chat chat;
    private Usuario usuario;
    /**
     * Backing list handed to MensagemAdapter; this class changes it only through addItem and
     * removeItem, and reads its indexes as row positions.
     */
    private List<Mensagem> mensagens = new ArrayList<Mensagem>();
    private MensagemAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private EditText txtMensagem;
    /**
     * True while a page of older messages is requested, so scroll events during the request start
     * no second one.
     */
    private boolean carregandoAnteriores;
    /**
     * Set once a page of older messages comes back empty; after that no more are asked for while
     * this screen lives.
     */
    private boolean semAnteriores;
    /**
     * Created with the activity on the main thread, so buscarNovas and the UI changes it makes run
     * there.
     */
    private final Handler buscaNovas = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);

        idChat = (String) PurpleBag.getApplicationBag().getAttribute("idChat");
        nomePessoa = (String) PurpleBag.getApplicationBag().getAttribute("nomePessoa");
        // Cleared once read, so a chat opened later without a name does not show this title.
        PurpleBag.getApplicationBag().setAttribute("nomePessoa", null);
        usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
        // Only a Boolean TRUE counts; null, or any other object such as the Chat that the
        // add-people item stores under this key, reads as false.
        novoChat = Boolean.TRUE.equals(PurpleBag.getApplicationBag().getAttribute("novoChat"));
        if (novoChat) {
            PurpleBag.getApplicationBag().setAttribute("novoChat", null);
        }
        if (nomePessoa != null) {
            setTitle(nomePessoa);
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerMensagens);
        mLayoutManager = new LinearLayoutManager(this);
        // Rows fill from the bottom, so a short conversation sits next to the input box.
        mLayoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new MensagemAdapter(mensagens, this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy < 0 is an upward scroll; with row 0 visible the top is reached. This fires on
                // every such scroll event, so carregarAnteriores guards against repeats.
                if (dy < 0 && mLayoutManager.findFirstVisibleItemPosition() == 0) {
                    carregarAnteriores();
                }
            }
        });

        txtMensagem = (EditText) findViewById(R.id.txtMensagem);
        findViewById(R.id.imgEnviar).setOnClickListener(enviar);

        // The chat and its first messages are requested in parallel, each through its own
        // ChatService; either reply may come first.
        new ChatService(this).carregarChat(idChat, usuario.getId(), new RestServiceListener<Chat>() {
            @Override
            public void processCallback(JsonContainer resultado, Chat dados) {
                chat = dados;
                // The chat name is the title only when no person's name came in the bag.
                if (nomePessoa == null) {
                    setTitle(chat.getNome());
                }
                // Re-runs onCreateOptionsMenu, which hid the add-people item while chat was still
                // null.
                invalidateOptionsMenu();
            }
        });
        new ChatService(this).listarMensagensIniciais(usuario.getId(), idChat, new RestServiceListener<Mensagem[]>() {
            @Override
            public void processCallback(JsonContainer resultado, Mensagem[] dados) {
                acrescentar(dados);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first poll runs 3 s after the screen resumes; buscarNovas then re-posts itself.
        buscaNovas.postDelayed(buscarNovas, INTERVALO_NOVAS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the pending poll so no requests start while paused; a request already sent may
        // still call back.
        buscaNovas.removeCallbacks(buscarNovas);
    }

    @Override
    public void onBackPressed() {
        if (novoChat) {
            // Brings back PrincipalActivity and clears the activities above it, the creation
            // screens among them; super then finishes this screen.
            startActivity(new Intent(this, PrincipalActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
        super.onBackPressed();
    }

    /**
     * Adds the messages that are not in the list yet at its end, and shows the last one.
     */
    private void acrescentar(Mensagem[] novas) {
        // Duplicates are skipped by id: with ids a and b shown and a reply of b and c, only c is
        // appended. A message with a null id is never found, so it is always appended.
        for (Mensagem nova : novas) {
            if (posicao(nova.getId()) < 0) {
                mAdapter.addItem(mensagens.size(), nova);
            }
        }
        // Guard against scrollToPosition(-1) when both the list and the reply are empty.
        if (!mensagens.isEmpty()) {
            mRecyclerView.scrollToPosition(mensagens.size() - 1);
        }
    }

    /**
     * Linear search by id; -1 when not found or when idMensagem is null.
     */
    private int posicao(String idMensagem) {
        for (int i = 0; i < mensagens.size(); i++) {
            if (idMensagem != null && idMensagem.equals(mensagens.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    private Runnable buscarNovas = new Runnable() {
        @Override
        public void run() {
            // Re-posted first, so polling continues even when this run returns early below.
            buscaNovas.postDelayed(this, INTERVALO_NOVAS);
            // While a sent message waits for its id, its copy from the server would come twice.
            for (Mensagem mensagem : mensagens) {
                // Only a sent message waiting for its id matches: the loading row has no user id,
                // so it does not pause polling.
                if (mensagem.getId() == null && mensagem.getIdUsuario() != null) {
                    return;
                }
            }
            // The newest known time. On an empty list Date(0) asks from the epoch, meaning every
            // message. The loading row is only ever at index 0, so the last item is a real
            // message.
            Date ultima = mensagens.isEmpty() ? new Date(0) : mensagens.get(mensagens.size() - 1).getData();
            new ChatService(ChatActivity.this).listarMensagensPosteriores(usuario.getId(), idChat, ultima, new RestServiceListener<Mensagem[]>() {
                @Override
                public void processCallback(JsonContainer resultado, Mensagem[] dados) {
                    acrescentar(dados);
                }
            });
        }
    };

    /**
     * The page before the first message, under a loading row while it comes.
     */
    private void carregarAnteriores() {
        // No overlap with a running request, nothing after an empty page, and no first date to
        // page from on an empty list.
        if (carregandoAnteriores || semAnteriores || mensagens.isEmpty()) {
            return;
        }
        carregandoAnteriores = true;
        // Read before the loading row goes in at index 0, since that row has no date.
        Date primeira = mensagens.get(0).getData();
        final Mensagem carregando = new Mensagem();
        carregando.setTipo(MensagemTipo.CARREGANDO);
        mAdapter.addItem(0, carregando);
        new ChatService(this).listarMensagensAnteriores(usuario.getId(), idChat, primeira, new RestServiceListener<Mensagem[]>() {
            @Override
            public void processCallback(JsonContainer resultado, Mensagem[] dados) {
                // Mensagem has no equals, so indexOf finds this exact row even if the poll
                // appended messages in the meantime.
                mAdapter.removeItem(mensagens.indexOf(carregando));
                List<Mensagem> anteriores = Arrays.asList(dados);
                // Inserting at 0 from last to first keeps the server's order: for m1, m2, m3 the
                // inserts are m3, then m2, then m1, giving m1, m2, m3 on top.
                for (int i = anteriores.size() - 1; i >= 0; i--) {
                    mAdapter.addItem(0, anteriores.get(i));
                }
                // An empty page ends paging for this screen.
                semAnteriores = anteriores.isEmpty();
                carregandoAnteriores = false;
            }
        });
    }

    private View.OnClickListener enviar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // TextUtils.isEmpty checks length only, so blank text is ignored but text of only
            // spaces is still sent.
            if (TextUtils.isEmpty(txtMensagem.getText())) {
                return;
            }
            final Mensagem mensagem = new Mensagem();
            mensagem.setIdChat(idChat);
            mensagem.setIdUsuario(usuario.getId());
            mensagem.setNomeUsuario(usuario.getNome());
            mensagem.setMensagem(txtMensagem.getText().toString());
            // Local time and ENVIADA status are shown until the server's reply replaces them.
            mensagem.setData(new Date());
            mensagem.setStatus(MensagemStatus.ENVIADA);
            // The row is added before the request, so the message shows at once.
            mAdapter.addItem(mensagens.size(), mensagem);
            mRecyclerView.scrollToPosition(mensagens.size() - 1);
            txtMensagem.setText("");

            new ChatService(ChatActivity.this).salvarMensagem(mensagem, new RestServiceListener<Mensagem>() {
                @Override
                public void processCallback(JsonContainer resultado, Mensagem salva) {
                    // The server's id and time replace the local ones, so the search for newer
                    // messages does not bring this one back.
                    mensagem.setId(salva.getId());
                    mensagem.setData(salva.getData());
                    mensagem.setStatus(salva.getStatus());
                    // Found by identity, so the row is still found after older pages were inserted
                    // above it.
                    mAdapter.notifyItemChanged(mensagens.indexOf(mensagem));
                }
            });
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        // Hidden while chat is null; invalidateOptionsMenu after loading makes this run again.
        menu.findItem(R.id.adicionar_pessoas).setVisible(chat != null && chat.getTipoChat() == TipoChat.PRIVADO_GRUPO);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // With chat not loaded yet, these items fall through to the else branch and go to super.
        if (id == R.id.participantes && chat != null) {
            PurpleBag.getApplicationBag().setAttribute("tipoLista", TipoListaPessoasEnum.CHAT);
            PurpleBag.getApplicationBag().setAttribute("chatPessoas", chat);
            startActivity(new Intent(this, ListaPessoasActivity.class));
        } else if (id == R.id.adicionar_pessoas && chat != null) {
            // This key is reused here to carry the Chat object to the next screen.
            PurpleBag.getApplicationBag().setAttribute("novoChat", chat);
            startActivity(new Intent(this, NovoChatFechadoAmigosActivity.class));
        } else if (id == R.id.sair) {
            // No callback, so the screen finishes without waiting for the reply.
            new ChatService(this).sairChat(idChat, usuario.getId(), null);
            finish();
        } else if (id == R.id.denunciar) {
            PurpleBag.getApplicationBag().setAttribute("tipoDenuncia", TipoDenunciaEnum.CHAT);
            // The report screen reads its type and the item id from the bag.
            PurpleBag.getApplicationBag().setAttribute("idItemDenuncia", idChat);
            startActivity(new Intent(this, DenunciaActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
