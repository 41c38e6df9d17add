/*
 * Stand-in for Google Play services' GCM client (com.google.android.gms.gcm), which no registry serves.
 * register gives a local registration id (no network); getMessageType reads the push intent.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging instancia;

    private final String pacote;
    private String registrationId;

    private GoogleCloudMessaging(Context context) {
        pacote = context.getPackageName();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instancia == null) {
            instancia = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instancia;
    }

    /** A local id for this app and these senders, the same for the life of the process. */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        if (registrationId == null) {
            registrationId = pacote + ":" + senderIds[0] + ":" + UUID.randomUUID();
        }
        return registrationId;
    }

    /** The "message_type" extra of a received push; a plain data message has none. */
    public String getMessageType(Intent intent) {
        if (intent == null || !"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String tipo = intent.getStringExtra("message_type");
        return tipo != null ? tipo : MESSAGE_TYPE_MESSAGE;
    }
}
