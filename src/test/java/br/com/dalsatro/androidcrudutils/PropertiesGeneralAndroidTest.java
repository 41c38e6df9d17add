/*
 * Checks that PropertiesGeneralAndroid.getKey reads a key from a named properties file. A missing
 * key or a missing file gives null, and getProperties of a missing file gives an empty set.
 */
package br.com.dalsatro.androidcrudutils;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import br.com.dalsatro.androidcrudutils.util.PropertiesGeneralAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PropertiesGeneralAndroidTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void leAChaveDoArquivoDosAssets() {
        // The "rest" file must hold rest.ip as an http address on the loopback host.
        assertTrue(PropertiesGeneralAndroid.getKey(context, "rest", "rest.ip").startsWith("http://127.0.0.1:"));
    }

    @Test
    public void chaveOuArquivoAusenteDaoNulo() {
        assertNull(PropertiesGeneralAndroid.getKey(context, "rest", "nao.existe"));
        assertNull(PropertiesGeneralAndroid.getKey(context, "nao_existe", "rest.ip"));
        // A missing file yields an empty set rather than null, so callers can query it without a
        // null check.
        assertTrue(PropertiesGeneralAndroid.getProperties(context, "nao_existe").isEmpty());
    }
}
