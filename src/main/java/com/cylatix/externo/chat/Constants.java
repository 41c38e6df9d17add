/*
 * Holds a shared log tag constant for the chat code.
 */
package com.cylatix.externo.chat;

public class Constants {

    public static final String TAG = "chatbubbles";
}
