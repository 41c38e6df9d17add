/*
 * Handles incoming GCM pushes on the IntentService worker thread: onHandleIntent checks the
 * message type, waits, parses the JSON in the message extra into a Notificacao and passes it to
 * sendNotification. sendNotification builds the notification, then chooses a target screen and ids
 * by sender type and stores them in the application-wide PurpleBag. It then fetches an icon image
 * with Fresco and posts the notification from the fetch callbacks. completeWakefulIntent is called
 * at the end of the try block and also from the catch.
 */
package com.cylatix.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cylatix.R;
import com.cylatix.chat.ChatActivity;
import com.cylatix.grupo.GrupoActivity;
import com.cylatix.notificacao.Notificacao;
import com.cylatix.notificacao.TipoRemetenteEnum;
import com.cylatix.pessoa.PessoaActivity;
import com.cylatix.post.DetalhePostActivity;
import com.cylatix.service.RestService;
import com.cylatix.usuario.BemvindoActivity;
import com.cylatix.usuario.Usuario;
import com.cylatix.usuario.UsuarioFacade;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Intent service que retorna a notificacao
 */
public class GcmNotificationIntentService extends IntentService
{
    public static final String TAG = "GCMNotificationIntentService";

    private NotificationManager mNotificationManager;
    
    /**
     * The name passed to IntentService names its worker thread. Intents are handled one at a time
     * on that thread.
     */
    public GcmNotificationIntentService()
    {
        super("GcmIntentService");
    }

    /**
     * A null extras bundle or a missing message key throws a NullPointerException. The catch below
     * handles it.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        try
        {
            Bundle extras = intent.getExtras();

            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

            String messageType = gcm.getMessageType(intent);

            if(!extras.isEmpty())
            {
                // Send-error and deleted messages are accepted and dropped with no further action.
                if(GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
                {
                }
                else if(GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
                {
                }
                else if(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
                {
                    // Blocks the worker for three waits of 5000 ms, 15 seconds in total, before
                    // parsing. An interrupt ends only the current wait, and the loop goes on to
                    // the next one.
                    for (int i = 0; i < 3; i++)
                    {
                        try
                        {
                            Thread.sleep(5000);
                        } catch (InterruptedException e)
                        {
                        }
                    }

                    ObjectMapper mapper = new ObjectMapper();

                    // The extra is read as a string and mapped with Jackson onto Notificacao.
                    // Malformed JSON throws and ends up in the catch, so no notification is shown.
                    Notificacao notificacao = mapper.readValue(extras.get(GcmConfig.MESSAGE_KEY).toString(), Notificacao.class);

                    sendNotification(notificacao);
                }
            }

            // Reached only when nothing above threw; the catch releases the wake lock otherwise.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        } catch (Exception e)
        {
            e.printStackTrace();
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }

    }

    /**
     * Envia a notificacao para exibicao na tela.
     * @param notificacao Notificacao que sera' exibida
     */
    private void sendNotification(Notificacao notificacao)
    {
        // Stored in a field because the Fresco callbacks below read it after this method has
        // returned.
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        int color = getResources().getColor(R.color.colorPrimary);

        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon_notification)
                .setContentTitle("Cylatix")
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(notificacao.getMensagem()))
                .setContentText(notificacao.getMensagem())
                .setColor(color)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notificacao))
                .setAutoCancel(true);

        // Request code 0 and flags 0. The intent carries no extras; the target class and ids go
        // into the application bag below instead.
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, BemvindoActivity.class), 0);

        mBuilder.setContentIntent(contentIntent);

        // Matches the id 1 used in every notify call below. A new push therefore replaces a
        // notification still on screen instead of adding another.
        PurpleBag.getApplicationBag().setAttribute("idNotificacao", 1);

        final StringBuilder url = new StringBuilder();

        // getTipoRemetente() must not be null. If no type matches, url stays empty and the tap
        // opens the app as a plain start does.
        PurpleBag.getApplicationBag().setAttribute("classNotificacao", null);
        if (notificacao.getTipoRemetente().equals(TipoRemetenteEnum.PESSOA))
        {
            // Example URL: the users base from RestService, then mostrarAvatar/, then idLink. The
            // sender's name and id are also packed into a Usuario stored under "pessoa".
            url.append(RestService.getUrlWS(GcmNotificationIntentService.this, "usuario")).append("mostrarAvatar/").append(notificacao.getIdLink());

            Usuario pessoa = new Usuario();

            pessoa.setNome(notificacao.getNomeRemetente());
            pessoa.setId(notificacao.getIdRemetente());

            PurpleBag.getApplicationBag().setAttribute("pessoa", pessoa);

            PurpleBag.getApplicationBag().setAttribute("classNotificacao", PessoaActivity.class);
        }
        else if (notificacao.getTipoRemetente().equals(TipoRemetenteEnum.CHAT))
        {
            // The user comes from the bag or, in a process the push itself started, from the
            // local store.
            Usuario logado = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
            final Usuario usuario = logado != null ? logado : new UsuarioFacade(this).retrievePrimeiro();

            // The URL ends with the chat id and then the user's id, for example
            // .../imagemChat/{idLink}/{userId}.
            url.append(RestService.getUrlWS(GcmNotificationIntentService.this, "chat")).append("imagemChat/").append(notificacao.getIdLink()).append("/").append(usuario.getId());

            PurpleBag.getApplicationBag().setAttribute("idChat", notificacao.getIdLink());

            PurpleBag.getApplicationBag().setAttribute("classNotificacao", ChatActivity.class);
        }
        else if (notificacao.getTipoRemetente().equals(TipoRemetenteEnum.GRUPO))
        {
            // Group pushes use idRemetente both for the image URL and for idGrupo; they do not use
            // idLink.
            url.append(RestService.getUrlWS(GcmNotificationIntentService.this, "grupo")).append("imagemGrupo/").append(notificacao.getIdRemetente());

            PurpleBag.getApplicationBag().setAttribute("idGrupo", notificacao.getIdRemetente());

            PurpleBag.getApplicationBag().setAttribute("classNotificacao", GrupoActivity.class);
        }
        else if (notificacao.getTipoRemetente().equals(TipoRemetenteEnum.POST_GELADEIRA) || notificacao.getTipoRemetente().equals(TipoRemetenteEnum.POST))
        {
            // POST_GELADEIRA and POST take the same path: the post image, and idPost set to
            // idLink.
            url.append(RestService.getUrlWS(GcmNotificationIntentService.this, "post")).append("imagemPost/").append(notificacao.getIdLink());

            PurpleBag.getApplicationBag().setAttribute("idPost", notificacao.getIdLink());

            PurpleBag.getApplicationBag().setAttribute("classNotificacao", DetalhePostActivity.class);
        }
        else if (notificacao.getTipoRemetente().equals(TipoRemetenteEnum.COMENTARIO))
        {
            // The icon is the commenter's avatar, taken from idRemetente. The stored idPost comes
            // from idLink, so the icon shows the sender while the target is the post.
            url.append(RestService.getUrlWS(GcmNotificationIntentService.this, "usuario")).append("mostrarAvatar/").append(notificacao.getIdRemetente());

            PurpleBag.getApplicationBag().setAttribute("idPost", notificacao.getIdLink());

            PurpleBag.getApplicationBag().setAttribute("classNotificacao", DetalhePostActivity.class);
        }

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url.toString())).build();

        // The service is passed as the caller context. The fetch is asynchronous, so this method
        // returns before any image arrives.
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, GcmNotificationIntentService.this);

        // The callbacks run on the main thread, after onHandleIntent has returned. The
        // notification is posted only from inside these callbacks.
        dataSource.subscribe(new BaseBitmapDataSubscriber()
        {
            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap)
            {
                // You can use the bitmap in only limited ways
                // No need to do any cleanup.

                // An image that is no bitmap leaves the notification without a large icon.
                if (bitmap == null) {
                    mNotificationManager.notify(1, mBuilder.build());
                    return;
                }

                // Crops a centred square whose side is the shorter edge. For example, 400x300
                // gives dimensao 300, offsetX 50 and offsetY 0.
                final int dimensao = bitmap.getWidth() < bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();

                final int offsetX = (bitmap.getWidth() - dimensao) / 2;
                final int offsetY = (bitmap.getHeight() - dimensao) / 2;

                final Bitmap bitmapAjustado = Bitmap.createBitmap(bitmap, offsetX, offsetY, dimensao, dimensao);

                mBuilder.setLargeIcon(bitmapAjustado);

                mNotificationManager.notify(1, mBuilder.build());
            }

            // A failed fetch still posts the notification, only without a large icon.
            @Override
            public void onFailureImpl(DataSource dataSource)
            {
                // No cleanup required here.

                mNotificationManager.notify(1, mBuilder.build());
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }
}
