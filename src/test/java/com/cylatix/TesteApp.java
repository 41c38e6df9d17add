package com.cylatix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.Bag;
import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.cylatix.backend.Backend;
import com.cylatix.service.JsonContainer;
import com.cylatix.service.RestServiceListener;
import com.cylatix.usuario.Usuario;
import com.cylatix.usuario.UsuarioFacade;
import com.cylatix.usuario.UsuarioService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs each test against a fresh backend stand-in and an empty application bag.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TesteApp {

    protected Backend backend;

    @Before
    public void iniciarBackend() throws Exception {
        Field bag = PurpleBag.class.getDeclaredField("applicationBag");
        bag.setAccessible(true);
        bag.set(null, new Bag());
        backend = Backend.iniciar();
    }

    @After
    public void pararBackend() {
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
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.cylatix");
        Class<? extends Activity> classe = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(classe, launcher).setup().get();
    }

    /** The activity the given one started last, created and shown. */
    public static Activity seguir(Activity origem) {
        Intent proxima = shadowOf(origem).getNextStartedActivity();
        if (proxima == null) {
            fail("nenhuma tela foi aberta");
        }
        try {
            Class<? extends Activity> classe = Class.forName(proxima.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(classe, proxima).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A user signed up through the app's own request. */
    public static Usuario cadastrar(String nome, String email) throws Exception {
        Usuario novo = new Usuario();
        novo.setNome(nome);
        novo.setEmail(email);
        novo.setSenha("segredo");
        final AtomicReference<Usuario> criado = new AtomicReference<Usuario>();
        new UsuarioService(RuntimeEnvironment.getApplication()).novo(novo, new RestServiceListener<Usuario>() {
            @Override
            public void processCallback(JsonContainer retorno, Usuario usuario) {
                criado.set(usuario);
            }
        });
        esperar(() -> criado.get() != null);
        return criado.get();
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
}
