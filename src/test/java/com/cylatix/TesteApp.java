package com.cylatix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import br.com.dalsatro.androidcrudutils.business.Bag;
import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.cylatix.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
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
}
