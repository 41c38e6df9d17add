package com.cylatix.principal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.cylatix.R;
import com.cylatix.busca.BuscaActivity;
import com.cylatix.configuracao.Configuracao;
import com.cylatix.configuracao.ConfiguracaoService;
import com.cylatix.notificacao.ListaNotificacoesActivity;
import com.cylatix.notificacao.Notificacao;
import com.cylatix.notificacao.NotificacaoIntentService;
import com.cylatix.pergunta.PerguntaConhecerPessoasActivity;
import com.cylatix.pergunta.PerguntaSexoActivity;
import com.cylatix.service.JsonContainer;
import com.cylatix.service.RestServiceListener;
import com.cylatix.usuario.BemvindoActivity;
import com.cylatix.usuario.Usuario;
import com.cylatix.usuario.UsuarioFacade;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main screen: the Feed, Grupos and Galera tabs, and a menu to search, see the notifications with
 * their unread count, and log out. It starts the notification polling and loads the server
 * configuration into the bag under "conf".
 */
public class PrincipalActivity extends AppCompatActivity {

    private static final int NUMERO_ABAS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.principal);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.feed));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.grupos));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.galera));

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), NUMERO_ABAS));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        // The polling service pings this messenger when it brings notifications.
        PurpleBag.getApplicationBag().setAttribute("menuPrincipal", true);
        PurpleBag.getApplicationBag().setAttribute("messenger", new Messenger(new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                invalidateOptionsMenu();
                return true;
            }
        })));
        // The service pings the messenger only for a start intent that has extras.
        startService(new Intent(this, NotificacaoIntentService.class).putExtra("menuPrincipal", true));

        new ConfiguracaoService(this).carregarConfiguracoes(new RestServiceListener<Configuracao[]>() {
            @Override
            public void processCallback(JsonContainer resultado, Configuracao[] configuracoes) {
                Map<String, Configuracao> conf = new HashMap<String, Configuracao>();
                for (Configuracao configuracao : configuracoes) {
                    conf.put(configuracao.getChave(), configuracao);
                }
                PurpleBag.getApplicationBag().setAttribute("conf", conf);
            }
        });

        Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
        if (usuario.getSexo() == null) {
            startActivity(new Intent(this, PerguntaSexoActivity.class));
        } else if (usuario.getConhecerPessoasStatus() == null) {
            startActivity(new Intent(this, PerguntaConhecerPessoasActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The notification list was cleared there; the count starts again from nothing.
        if (PurpleBag.getApplicationBag().getAttribute("limpaNotificacoes") != null) {
            PurpleBag.getApplicationBag().setAttribute("limpaNotificacoes", null);
        }
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_principal, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int naoLidas = 0;
        List<Notificacao> notificacoes = (List<Notificacao>) PurpleBag.getApplicationBag().getAttribute("notificacoes");
        if (notificacoes != null) {
            for (Notificacao notificacao : notificacoes) {
                if (!Boolean.TRUE.equals(notificacao.getFgLido())) {
                    naoLidas++;
                }
            }
        }
        menu.findItem(R.id.notificacoes).setTitle(getString(R.string.notificacoes) + " (" + naoLidas + ")");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            startActivity(new Intent(this, BuscaActivity.class));
            return true;
        } else if (id == R.id.notificacoes) {
            startActivity(new Intent(this, ListaNotificacoesActivity.class));
            return true;
        } else if (id == R.id.sair) {
            sair();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Forgets the stored user, which also ends the polling, and goes back to the welcome screen.
     */
    private void sair() {
        try {
            new UsuarioFacade(this).delete((Usuario) PurpleBag.getApplicationBag().getAttribute("usuario"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        PurpleBag.getApplicationBag().setAttribute("menuPrincipal", null);
        PurpleBag.getApplicationBag().setAttribute("notificacoes", null);
        PurpleBag.getApplicationBag().setAttribute("ultimaNotificacao", null);
        Intent intent = new Intent(this, BemvindoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
