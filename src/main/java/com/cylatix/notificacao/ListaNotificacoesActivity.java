/*
 * Shows the notifications held in the application bag under "notificacoes", marks them as read on
 * the server and locally, and starts the polling service right away. Tapping a card opens the
 * group, person, chat, post or new-group screen, depending on the sender type, and passes the
 * target id through the bag. The menu's clear action asks for confirmation in a dialog. It then
 * asks the server to clear read notifications, drops the bag's list, sets "limpaNotificacoes" and
 * closes the screen. NotificacaoIntentService fills the list, prepending new items to the same bag
 * list this screen holds in listaNots.
 */
package com.cylatix.notificacao;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cylatix.R;
import com.cylatix.application.App;
import com.cylatix.chat.ChatActivity;
import com.cylatix.grupo.GrupoActivity;
import com.cylatix.grupo.NovoGrupoActivity;
import com.cylatix.pessoa.PessoaActivity;
import com.cylatix.post.DetalhePostActivity;
import com.cylatix.usuario.Usuario;
import com.cylatix.util.LollipopBitmapMemoryCacheParamsSupplier;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ListaNotificacoesActivity extends AppCompatActivity implements NotificacaoAdapter.CliqueNotitListener {

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private NotificacaoAdapter mAdapter;
    /**
     * The same list object as the bag's "notificacoes", not a copy, so items the service prepends
     * appear here too.
     */
    private List<Notificacao> listaNots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_notificacoes);
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this.getApplicationContext())
                .setBitmapMemoryCacheParamsSupplier(
                        new LollipopBitmapMemoryCacheParamsSupplier(manager)).build();
        Fresco.initialize(this.getApplicationContext(), config);

        App application = (App) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Lista de Notificacaoes");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        this.mRecyclerView = (RecyclerView) this.findViewById(R.id.recyclerNots);
        this.mLayoutManager = new LinearLayoutManager(this);
        this.mRecyclerView.setLayoutManager(this.mLayoutManager);
        // Unchecked cast. If nothing has been loaded yet the value is null, and
        // processarNotificacoes then shows nothing, marks nothing and sets no alarm.
        this.listaNots = (List<Notificacao>)PurpleBag.getApplicationBag().getAttribute("notificacoes");
        processarNotificacoes();
    }

    private void processarNotificacoes() {
        if(this.listaNots != null) {
            // The adapter gets a snapshot, which cliqueDetalhe indexes.
            List<Notificacao> listAdapter = new ArrayList<Notificacao>();
            listAdapter.addAll(listaNots);
            if(this.mAdapter == null) {
                this.mAdapter = new NotificacaoAdapter(this, listAdapter);
                this.mAdapter.setCliquePostListener(this);
                this.mRecyclerView.setAdapter(this.mAdapter);
            } else {
                this.mAdapter.setListaNots(listAdapter);
                this.mAdapter.notifyDataSetChanged();
            }

            Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
            // The server call marks every notification of the user as read. The null listener
            // means its result is ignored.
            new NotificacaoService(this).marcarNotificacoesLida(usuario.getId(), null);
            // The adapter's copy holds the same Notificacao objects, so setting the flag here also
            // reaches the cards it binds.
            for(Notificacao n : listaNots) {
                n.setFgLido(true);
            }
            // The alarm fires at the current time, so the polling service starts at once. The
            // intent and request code 0 match those of the service's own alarm, so this replaces
            // any alarm still pending instead of adding a second one.
            Calendar cal = Calendar.getInstance();
            Intent intent = new Intent(this, NotificacaoIntentService.class);
            PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);
            AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            alarm.set(AlarmManager.RTC, cal.getTimeInMillis(), pintent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notificacao, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the clear item is handled here; every other item goes to the superclass and its
        // result is returned.
        boolean consumed = true;
        if(item.getItemId() == R.id.limpar) {
            DialogInterface.OnClickListener dialogConfirmaLimpar = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // One listener serves both buttons, but only BUTTON_POSITIVE acts, so the "no"
                    // button just closes the dialog.
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            try {
                                Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
                                // With a null listener the screen does not wait for the server's
                                // answer before finishing.
                                new NotificacaoService(ListaNotificacoesActivity.this).limparNotificacoesLida(usuario.getId(), null);
                                // Dropping the bag's list makes the polling service start a new
                                // one. limpaNotificacoes is only set here, never cleared.
                                PurpleBag.getApplicationBag().setAttribute("notificacoes", null);
                                PurpleBag.getApplicationBag().setAttribute("limpaNotificacoes", true);
                                ListaNotificacoesActivity.this.finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(this.getText(R.string.confirmacao));
            builder.setMessage(this.getText(R.string.deseja_limpar_notificacoes))
                    .setPositiveButton(this.getText(R.string.sim), dialogConfirmaLimpar)
                    .setNegativeButton(this.getText(R.string.nao), dialogConfirmaLimpar)
                    .show();
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    public void cliqueDetalhe(View view, int posicao) {
        // The sender type picks the target screen. GRUPO and PESSOA use idRemetente; chat and post
        // types use idLink. A type not listed does nothing. The card is read from the list the
        // adapter shows, since the polling service prepends new items to listaNots.
        Notificacao notificacao = this.mAdapter.getListaNots().get(posicao);
        if(notificacao.getTipoRemetente().equals(TipoRemetenteEnum.GRUPO)) {
            PurpleBag.getApplicationBag().setAttribute("idGrupo", notificacao.getIdRemetente());
            Intent intent = new Intent(this, GrupoActivity.class);
            this.startActivity(intent);
        } else if(notificacao.getTipoRemetente().equals(TipoRemetenteEnum.PESSOA)) {
            // Only the name and id are filled in; this partial Usuario is what goes into the bag
            // under "pessoa".
            Usuario pessoa = new Usuario();
            pessoa.setNome(notificacao.getNomeRemetente());
            pessoa.setId(notificacao.getIdRemetente());
            PurpleBag.getApplicationBag().setAttribute("pessoa", pessoa);
            Intent intent = new Intent(this, PessoaActivity.class);
            this.startActivity(intent);
        } else if(notificacao.getTipoRemetente().equals(TipoRemetenteEnum.CHAT)) {
            PurpleBag.getApplicationBag().setAttribute("idChat", notificacao.getIdLink());
            Intent intent = new Intent(this, ChatActivity.class);
            this.startActivity(intent);
        } else if (notificacao.getTipoRemetente().equals(TipoRemetenteEnum.POST_GELADEIRA) || notificacao.getTipoRemetente().equals(TipoRemetenteEnum.COMENTARIO) || notificacao.getTipoRemetente().equals(TipoRemetenteEnum.POST)) {
            PurpleBag.getApplicationBag().setAttribute("idPost", notificacao.getIdLink());
            Intent intent = new Intent(this, DetalhePostActivity.class);
            this.startActivity(intent);
        } else if(notificacao.getTipoRemetente().equals(TipoRemetenteEnum.NOVO_GRUPO)) {
            // Here "interesse" holds the notification's idLink, while the interest screens store
            // an InteressePeso under the same key.
            PurpleBag.getApplicationBag().setAttribute("interesse", notificacao.getIdLink());
            Intent intent = new Intent(this, NovoGrupoActivity.class);
            this.startActivity(intent);
        }
    }
}
