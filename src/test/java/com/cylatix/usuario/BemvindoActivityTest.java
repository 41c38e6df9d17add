/*
 * Launching the app with no user stored on the device stays on the welcome screen. That screen
 * shows all four entry controls, and a GCM id eventually lands in the application bag.
 */
package com.cylatix.usuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.cylatix.R;
import com.cylatix.TesteApp;

import org.junit.Test;

public class BemvindoActivityTest extends TesteApp {

    @Test
    public void semUsuarioGuardadoMostraAsOpcoesDeEntradaERegistraOGcm() throws Exception {
        Activity tela = abrirPeloLauncher();

        assertTrue(tela instanceof BemvindoActivity);
        for (int id : new int[]{R.id.login_button, R.id.btnCadastro, R.id.btnLogin, R.id.lblTermos}) {
            assertEquals(View.VISIBLE, tela.findViewById(id).getVisibility());
        }
        // The GCM id shows up only some time after the screen opens, so the test waits for it
        // rather than asserting at once.
        esperar(() -> PurpleBag.getApplicationBag().getAttribute("gcmId") != null);
    }
}
