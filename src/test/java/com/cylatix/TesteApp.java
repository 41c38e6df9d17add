package com.cylatix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import br.com.dalsatro.androidcrudutils.business.Bag;
import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.cylatix.R;
import com.cylatix.backend.Backend;
import com.cylatix.grupo.Grupo;
import com.cylatix.grupo.GrupoService;
import com.cylatix.interesse.InteressePeso;
import com.cylatix.interesse.InteresseService;
import com.cylatix.interesse.UsuarioInteresse;
import com.cylatix.post.Post;
import com.cylatix.post.PostService;
import com.cylatix.service.RestServiceListener;
import com.cylatix.usuario.Usuario;
import com.cylatix.usuario.UsuarioFacade;
import com.cylatix.usuario.UsuarioSeguidor;
import com.cylatix.usuario.UsuarioService;
import com.cylatix.util.VolleySingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Runs each test against a fresh backend stand-in and an empty application bag.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TesteApp {

    protected Backend backend;

    private static final Map<Activity, ActivityController<? extends Activity>> controles = new HashMap<Activity, ActivityController<? extends Activity>>();

    @Before
    public void iniciarBackend() throws Exception {
        Field bag = PurpleBag.class.getDeclaredField("applicationBag");
        bag.setAccessible(true);
        bag.set(null, new Bag());
        backend = Backend.iniciar();
        controles.clear();
    }

    @After
    public void pararBackend() throws Exception {
        // The queue would outlive the test: its pending requests, and those a background task of
        // this test adds later, must not answer into the next one. The next test gets a new queue.
        RequestQueue fila = VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        fila.cancelAll(pedido -> true);
        fila.stop();
        Field instancia = VolleySingleton.class.getDeclaredField("instancia");
        instancia.setAccessible(true);
        instancia.set(null, null);
        backend.parar();
    }

    /** Lets the main looper run, 100 ms of its clock at a time, until the condition holds (5 s at most). */
    public static void esperar(Callable<Boolean> condicao) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (Boolean.TRUE.equals(condicao.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("a condição não foi atingida");
    }

    /** Starts the activity the manifest names as LAUNCHER, as the device's launcher does. */
    public static Activity abrirPeloLauncher() throws Exception {
        return abrir(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.cylatix"));
    }

    /** The activity of the intent, created and shown. */
    public static Activity abrir(Intent intent) {
        try {
            Class<? extends Activity> classe = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controle = Robolectric.buildActivity(classe, intent).setup();
            controles.put(controle.get(), controle);
            return controle.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity the given one started last, created and shown. */
    public static Activity seguir(Activity origem) {
        Intent proxima = shadowOf(origem).getNextStartedActivity();
        if (proxima == null) {
            fail("nenhuma tela foi aberta");
        }
        return abrir(proxima);
    }

    /** Forgets the screens started so far, such as the main screen's own questions. */
    public static void esquecerAbertas(Activity tela) {
        while (shadowOf(tela).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** The activity as the system makes it anew after a rotation of the device. */
    public static Activity recriar(Activity tela) {
        ActivityController<? extends Activity> controle = controles.remove(tela).recreate();
        controles.put(controle.get(), controle);
        return controle.get();
    }

    /** The activity comes back to the front, as after Back on the screen above it. */
    public static void retomar(Activity tela) {
        controles.get(tela).pause().resume();
    }

    /** The main screen, as the app reaches it for a stored user. */
    public Activity abrirPrincipal(Usuario usuario) throws Exception {
        entrar(usuario);
        final Activity bemvindo = abrirPeloLauncher();
        esperar(() -> shadowOf(bemvindo).peekNextStartedActivity() != null);
        return seguir(bemvindo);
    }

    /** Sends a request through the app's own service and waits for its dados. */
    @SuppressWarnings("unchecked")
    public static <T> T pedir(Consumer<RestServiceListener<T>> pedido) throws Exception {
        final AtomicReference<Object[]> resposta = new AtomicReference<Object[]>();
        pedido.accept((retorno, dados) -> resposta.set(new Object[]{dados}));
        esperar(() -> resposta.get() != null);
        return (T) resposta.get()[0];
    }

    /** A user signed up through the app's own request. */
    public static Usuario cadastrar(String nome, String email) throws Exception {
        Usuario novo = new Usuario();
        novo.setNome(nome);
        novo.setEmail(email);
        novo.setSenha("segredo");
        return pedir(cb -> new UsuarioService(RuntimeEnvironment.getApplication()).novo(novo, cb));
    }

    /** A post of the user, through the app's own request. */
    public static Post postar(Usuario autor, String mensagem) throws Exception {
        Post post = new Post();
        post.setIdUsuarioCriador(autor.getId());
        post.setNomeUsuarioCriador(autor.getNome());
        post.setMensagem(mensagem);
        post.setId(TesteApp.<String>pedir(cb -> new PostService(RuntimeEnvironment.getApplication()).salvarPost(null, post, cb)));
        return post;
    }

    /** The first user starts following the second, through the app's own request. */
    public static void seguirPessoa(Usuario quem, Usuario quemSegue) throws Exception {
        UsuarioSeguidor us = new UsuarioSeguidor();
        us.setIdUsuario(quem.getId());
        us.setIdSeguidor(quemSegue.getId());
        pedir(cb -> new UsuarioService(RuntimeEnvironment.getApplication()).adicionarSeguindo(us, cb));
    }

    /** A group of the interest led by the user, through the app's own request; its id. */
    public static String criarGrupo(Usuario lider, String nome, String chaveInteresse) throws Exception {
        Grupo grupo = new Grupo();
        grupo.setNome(nome);
        grupo.setIdUsuarioCriador(lider.getId());
        InteressePeso interesse = new InteressePeso();
        interesse.setChave(chaveInteresse);
        grupo.setInteresses(new ArrayList<InteressePeso>(Collections.singletonList(interesse)));
        return pedir(cb -> new GrupoService(RuntimeEnvironment.getApplication()).novoGrupo(null, grupo, cb));
    }

    /** The user follows the interest, through the app's own request. */
    public static void seguirInteresse(Usuario usuario, String chave) throws Exception {
        UsuarioInteresse ui = new UsuarioInteresse();
        ui.setIdUsuario(usuario.getId());
        ui.setChaveInte(chave);
        pedir(cb -> new InteresseService(RuntimeEnvironment.getApplication()).adicionarInteresse(ui, cb));
    }

    /** The user as the app keeps a logged-in one: in the local store and in the bag. */
    public static Usuario entrar(Usuario usuario) throws Exception {
        new UsuarioFacade(RuntimeEnvironment.getApplication()).save(usuario);
        return usuario;
    }

    /** The texts of the shown views under the given one, in screen order. */
    public static List<String> textos(View view) {
        List<String> textos = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return textos;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            textos.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                textos.addAll(textos(((ViewGroup) view).getChildAt(i)));
            }
        }
        return textos;
    }

    /** Lays the list out on a tall screen, so that its items have views. */
    public static RecyclerView medir(RecyclerView lista) {
        lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 480, 4000);
        return lista;
    }

    /** The view of the list's item, scrolled into sight. */
    public static View item(RecyclerView lista, int posicao) {
        lista.scrollToPosition(posicao);
        return medir(lista).findViewHolderForAdapterPosition(posicao).itemView;
    }

    public static int total(RecyclerView lista) {
        return lista.getAdapter() == null ? 0 : lista.getAdapter().getItemCount();
    }

    /** A finger taps the list's item. */
    public static void tocar(RecyclerView lista, int posicao) {
        // lets the list's item animations end first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View alvo = item(lista, posicao);
        float x = alvo.getLeft() + alvo.getWidth() / 2f;
        float y = alvo.getTop() + alvo.getHeight() / 2f;
        long agora = SystemClock.uptimeMillis();
        lista.dispatchTouchEvent(MotionEvent.obtain(agora, agora, MotionEvent.ACTION_DOWN, x, y, 0));
        lista.dispatchTouchEvent(MotionEvent.obtain(agora, agora + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** How many requests whose line holds the text reached the stand-in. */
    public long pedidos(String trecho) {
        return backend.getPedidos().stream().filter(p -> p.contains(trecho)).count();
    }

    /** Types the text into the search field of the screen's action bar. */
    public static void buscar(Activity tela, String texto) throws Exception {
        Menu menu = menuDaBarra(tela);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery(texto, false);
    }

    /** The screen's action bar menu. */
    public static Menu menuDaBarra(Activity tela) throws Exception {
        esperar(() -> true);
        return menuDaBarra(tela.getWindow().getDecorView());
    }

    private static Menu menuDaBarra(View view) {
        if (view instanceof ActionMenuView) {
            return ((ActionMenuView) view).getMenu();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Menu menu = menuDaBarra(((ViewGroup) view).getChildAt(i));
                if (menu != null) {
                    return menu;
                }
            }
        }
        return null;
    }

    /** Pulls the screen's feed down, as to refresh it. */
    public static void atualizar(Activity tela) throws Exception {
        Field ouvinte = SwipeRefreshLayout.class.getDeclaredField("mListener");
        ouvinte.setAccessible(true);
        SwipeRefreshLayout swipe = tela.findViewById(R.id.swipeFeed);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ouvinte.get(swipe)).onRefresh();
    }

    /** The text of the post card at the position. */
    public static String mensagem(RecyclerView lista, int posicao) {
        return ((TextView) item(lista, posicao).findViewById(R.id.lblPorcentagem)).getText().toString();
    }

    /** Runs the service the app started last, as the system would; its start intent. */
    @SuppressWarnings("unchecked")
    public static Intent rodarServico() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Class<? extends Service> classe = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        Robolectric.buildService(classe, intent).create().startCommand(0, 1);
        return intent;
    }

    /** The gallery the screen opened hands back a picture of that size, as a file. */
    public static void devolverFoto(Activity tela, Intent galeria, int largura, int altura) throws Exception {
        Bitmap foto = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
        foto.eraseColor(Color.BLUE);
        File arquivo = new File(tela.getCacheDir(), "foto.png");
        try (FileOutputStream saida = new FileOutputStream(arquivo)) {
            foto.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        shadowOf(tela).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(arquivo)));
    }
}
