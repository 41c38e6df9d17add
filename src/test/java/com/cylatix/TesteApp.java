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
