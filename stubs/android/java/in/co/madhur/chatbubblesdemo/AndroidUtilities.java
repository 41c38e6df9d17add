/*
 * Replacement for the chat bubbles demo's AndroidUtilities (outside code): dp from the display
 * density.
 */
package in.co.madhur.chatbubblesdemo;

import android.content.res.Resources;

public class AndroidUtilities {

    public static int dp(float value) {
        return (int) Math.ceil(Resources.getSystem().getDisplayMetrics().density * value);
    }
}
