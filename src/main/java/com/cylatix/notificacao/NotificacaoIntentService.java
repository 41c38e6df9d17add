/*
 * Polls the server for the logged-in user's notifications on an alarm that repeats every 10
 * seconds. When the bag holds a last-seen notification, it asks only for newer ones; otherwise it
 * loads the full set. Results are prepended to the shared "notificacoes" list, and the newest
 * becomes "ultimaNotificacao". The next alarm is then set, and when the bag's "menuPrincipal" flag
 * is true, an empty message goes to the Messenger stored in the bag. With no user in the bag,
 * nothing is requested and no alarm is set, so polling stops.
 */
package com.cylatix.notificacao;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.cylatix.service.JsonContainer;
import com.cylatix.service.RestServiceListener;
import com.cylatix.usuario.Usuario;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class NotificacaoIntentService extends IntentService {

    public NotificacaoIntentService() {
        // This name is given to the service's worker thread.
        super("NotificacaoService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
        Notificacao ultimaNotificacao = (Notificacao) PurpleBag.getApplicationBag().getAttribute("ultimaNotificacao");
        // The last-seen id limits the request to newer items; without it, the full set is loaded.
        if (usuario != null && ultimaNotificacao != null) {
            new NotificacaoService(this).carregarNovas(usuario.getId(), ultimaNotificacao.getId(), new RestServiceListener<Notificacao[]>() {
                @Override
                public void processCallback(JsonContainer resultado, Notificacao[] dados) {
                    processarNotificacoes(dados, intent);
                }
            });
        } else if (usuario != null) {
            new NotificacaoService(this).carregar(usuario.getId(), new RestServiceListener<Notificacao[]>() {
                @Override
                public void processCallback(JsonContainer resultado, Notificacao[] dados) {
                    processarNotificacoes(dados, intent);
                }
            });
        }
    }

    private void processarNotificacoes(Notificacao[] dados, Intent intent) {
        try {
            // A null or empty result leaves the list and ultimaNotificacao unchanged, but the next
            // poll is still scheduled.
            if (dados != null && dados.length > 0) {
                List<Notificacao> lista = (List<Notificacao>) PurpleBag.getApplicationBag().getAttribute("notificacoes");
                if (lista == null) {
                    lista = new ArrayList<Notificacao>();
                    PurpleBag.getApplicationBag().setAttribute("notificacoes", lista);
                }
                // The batch goes ahead of the older items, and index 0 becomes the batch's first
                // element. For example, the list [5, 4] plus the batch [7, 6] gives [7, 6, 5, 4],
                // and ultimaNotificacao is 7.
                lista.addAll(0, Arrays.asList(dados));
                PurpleBag.getApplicationBag().setAttribute("ultimaNotificacao", lista.get(0));
            }
            this.carregarAlarme();

            Bundle bundle = intent.getExtras();
            // The notice is sent only when the starting intent has extras and the menuPrincipal
            // flag is stored as true.
            if (bundle != null && PurpleBag.getApplicationBag().getAttribute("menuPrincipal") != null && (Boolean) PurpleBag.getApplicationBag().getAttribute("menuPrincipal")) {
                Messenger messenger = (Messenger) PurpleBag.getApplicationBag().getAttribute("messenger");
                // The message carries no data; receiving it is the whole signal.
                Message msg = Message.obtain();
                try {
                    messenger.send(msg);
                } catch (RemoteException e) {
                    // A failed send is only logged; the next alarm has already been set.
                    Log.i("error", "error");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void carregarAlarme() {
        Calendar cal = Calendar.getInstance();
        // Ten seconds from now, on the wall clock. RTC alarms do not wake a sleeping device.
        cal.add(Calendar.SECOND, 10);
        Intent newIntent = new Intent(this, NotificacaoIntentService.class);
        // Request code 0 with this intent is the same PendingIntent the notifications screen uses,
        // so each set replaces the pending alarm rather than adding another.
        PendingIntent pintent = PendingIntent.getService(this, 0, newIntent, 0);
        AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.RTC, cal.getTimeInMillis(), pintent);
    }
}
