/*
 * Opens the flow for a new group chat. onCreate creates an empty Chat and stores it in the
 * application-wide PurpleBag under "novoChat", where later screens read it. Tapping the open or
 * closed option sets the chat's type and public flag on that object, then starts the matching next
 * screen.
 */
package com.cylatix.galera;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.cylatix.R;
import com.cylatix.chat.Chat;
import com.cylatix.chat.TipoChat;
import com.cylatix.util.LollipopBitmapMemoryCacheParamsSupplier;

public class NovoChatGaleraActivity extends AppCompatActivity {

    private RelativeLayout layoutChatAberto;
    private RelativeLayout layoutChatFechado;

    /**
     * The draft Chat that the two option listeners fill in; it is the same object stored in the
     * bag.
     */
    private Chat chat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.novo_chat_galera);

        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        ImagePipelineConfig imagePipelineConfig =  ImagePipelineConfig.newBuilder(getApplicationContext())
                .setBitmapMemoryCacheParamsSupplier( new LollipopBitmapMemoryCacheParamsSupplier(activityManager))
                .build();

        Fresco.initialize(getApplicationContext(), imagePipelineConfig);

        this.layoutChatAberto = (RelativeLayout) findViewById(R.id.layoutChatAberto);
        this.layoutChatAberto.setOnClickListener(selecionarAberto);

        this.layoutChatFechado = (RelativeLayout) findViewById(R.id.layoutChatFechado);
        this.layoutChatFechado.setOnClickListener(selecionarFechado);

        // A new Chat is made on every onCreate, replacing any draft left in the bag from an
        // earlier visit.
        this.chat = new Chat();
        PurpleBag.getApplicationBag().setAttribute("novoChat", this.chat);
    }

    private View.OnClickListener selecionarAberto = new View.OnClickListener() {
        public void onClick(View v) {
            // The open option marks the chat public.
            chat.setTipoChat(TipoChat.ABERTO);
            chat.setFgPublico(true);
            startActivity(new Intent(NovoChatGaleraActivity.this, NovoChatAbertoActivity.class));
        }
    };

    private View.OnClickListener selecionarFechado = new View.OnClickListener() {
        public void onClick(View v) {
            // The closed option makes a private group chat that is not public;
            // NovoChatFechadoAmigosActivity later adds its members.
            chat.setTipoChat(TipoChat.PRIVADO_GRUPO);
            chat.setFgPublico(false);
            startActivity(new Intent(NovoChatGaleraActivity.this, NovoChatFechadoActivity.class));
        }
    };
}
