package com.cylatix.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.widget.TextView;

import java.util.Date;
import java.util.regex.Pattern;

/**
 * Text helpers for posts and messages.
 */
public class TextUtils {

    /**
     * An interest tag in a text: '!' followed by the tag, up to a space or another '!'.
     */
    private static final Pattern TAG_INTERESSE = Pattern.compile("![^ !]+");

    private static final String ESQUEMA_INTERESSE = "com.cylatix.interesse.interesseactivity://";

    /**
     * Makes the web addresses and the interest tags of the text clickable; a tag opens its
     * interest.
     */
    public static void linkfy(TextView textView) {
        Linkify.addLinks(textView, Linkify.WEB_URLS);
        Linkify.addLinks(textView, TAG_INTERESSE, ESQUEMA_INTERESSE);
    }

    /**
     * How long ago the date was ("há 5 minutos", "ontem"), in the device's language.
     */
    public static String formatarData(Context context, Date data) {
        if (data == null) {
            return "";
        }
        return DateUtils.getRelativeTimeSpanString(data.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * The time of day of the date, in the device's format; a message of another day also shows its
     * date.
     */
    public static String formatarHora(Context context, Date data) {
        if (data == null) {
            return "";
        }
        String hora = DateFormat.getTimeFormat(context).format(data);
        if (DateUtils.isToday(data.getTime())) {
            return hora;
        }
        return DateFormat.getDateFormat(context).format(data) + " " + hora;
    }
}
