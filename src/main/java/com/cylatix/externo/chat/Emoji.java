package com.cylatix.externo.chat;

import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

/**
 * Emoji in chat messages. The platform font draws them; this only sizes them.
 */
public class Emoji {

    /**
     * The text with each emoji drawn at size pixels; a text without emoji comes back as it is.
     */
    public static CharSequence replaceEmoji(CharSequence cs, Paint.FontMetricsInt fontMetrics, int size) {
        if (cs == null) {
            return null;
        }
        String texto = cs.toString();
        Spannable resultado = null;
        for (int i = 0; i < texto.length(); ) {
            int codigo = texto.codePointAt(i);
            int fim = i + Character.charCount(codigo);
            if (ehEmoji(codigo)) {
                if (resultado == null) {
                    resultado = new SpannableString(cs);
                }
                resultado.setSpan(new AbsoluteSizeSpan(size), i, fim, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = fim;
        }
        return resultado != null ? resultado : cs;
    }

    private static boolean ehEmoji(int codigo) {
        return (codigo >= 0x1F000 && codigo <= 0x1FAFF) || (codigo >= 0x2600 && codigo <= 0x27BF);
    }
}
