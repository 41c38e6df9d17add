package com.cylatix.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cylatix.R;

/**
 * Message dialogs.
 */
public class MensagemAlertDialog {

    /**
     * A dialog with a title, a message and an OK button that closes it; the caller shows it.
     */
    public static AlertDialog criarMsgDialog(Context ctx, String titulo, String mensagem) {
        return new AlertDialog.Builder(ctx)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
