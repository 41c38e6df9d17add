package com.cylatix.gcm;

/**
 * Configurações básicas para o GCM
 *
 */
public class GcmConfig{
    // identificador do projeto no Google
    public static final String GOOGLE_PROJECT_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Extras key whose value holds the notification JSON that onHandleIntent parses.
     */
    public static final String MESSAGE_KEY = "message";
}
