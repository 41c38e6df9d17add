/*
 * Checks PurpleBag's two scopes from a second thread. A value put in the application bag is seen
 * there. The session bag obtained there is a different object, lacks the main thread's attribute,
 * and leaves the main thread's value intact.
 */
package br.com.dalsatro.androidcrudutils;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import br.com.dalsatro.androidcrudutils.business.Bag;
import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class PurpleBagTest {

    @Test
    public void bagDaAplicacaoEUmaSoEADaSessaoEUmaPorThread() throws Exception {
        Object valor = new Object();
        PurpleBag.getApplicationBag().setAttribute("chave", valor);
        PurpleBag.getSessionbag().setAttribute("sessao", valor);
        AtomicReference<Object> daAplicacao = new AtomicReference<Object>();
        AtomicReference<Bag> daSessao = new AtomicReference<Bag>();

        // Results go through AtomicReferences and join() waits for the thread, so the asserts read
        // finished values.
        Thread outra = new Thread(() -> {
            daAplicacao.set(PurpleBag.getApplicationBag().getAttribute("chave"));
            daSessao.set(PurpleBag.getSessionbag());
        });
        outra.start();
        outra.join();

        assertSame(valor, daAplicacao.get());
        assertNotSame(PurpleBag.getSessionbag(), daSessao.get());
        assertNull(daSessao.get().getAttribute("sessao"));
        assertSame(valor, PurpleBag.getSessionbag().getAttribute("sessao"));
    }
}
