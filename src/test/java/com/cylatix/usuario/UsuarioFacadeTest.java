package com.cylatix.usuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UsuarioFacadeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void saveGuardaOUsuarioQueOLaunchRecarregaEDeleteOApaga() throws Exception {
        UsuarioFacade facade = new UsuarioFacade(context);
        assertNull(facade.retrievePrimeiro());

        Usuario usuario = new Usuario("u1");
        usuario.setNome("Ana");
        facade.save(usuario);

        assertSame(usuario, PurpleBag.getApplicationBag().getAttribute("usuario"));
        assertEquals("u1", facade.retrievePrimeiro().getId());

        facade.delete(usuario);
        assertNull(facade.retrievePrimeiro());
        assertNull(PurpleBag.getApplicationBag().getAttribute("usuario"));
    }
}
