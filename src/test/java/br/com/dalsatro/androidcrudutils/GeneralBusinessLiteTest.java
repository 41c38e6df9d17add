/*
 * Runs GeneralBusinessLite on Robolectric's application context. It inserts two Pessoa rows, reads
 * them back by generated id and by primary key, renames one, and finds it through a filter map
 * keyed by field name. It then deletes one row and checks that one remains.
 */
package br.com.dalsatro.androidcrudutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import br.com.dalsatro.androidcrudutils.business.GeneralBusinessLite;
import br.com.dalsatro.sqliteutils.Pessoa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GeneralBusinessLiteTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a fully filled Pessoa; the birth date is fixed at epoch zero so that rows compare the
     * same on every run.
     */
    private static Pessoa pessoa(long codigo, String nome) {
        Pessoa pessoa = new Pessoa();
        pessoa.setCodigo(codigo);
        pessoa.setNome(nome);
        pessoa.setAtivo(true);
        pessoa.setNascimento(new Date(0));
        return pessoa;
    }

    @Test
    public void crudPeloNegocioComConsultasDoSeuProperties() throws Exception {
        GeneralBusinessLite<Pessoa> negocio = new GeneralBusinessLite<Pessoa>(Pessoa.class, context);
        Pessoa ana = pessoa(1, "Ana");
        negocio.insert(ana);
        negocio.insert(pessoa(2, "Bia"));

        assertEquals("Ana", negocio.retrieve(ana.getId()).getNome());
        // retrievePorPK looks the row up by the code 2 given at insert time, not by the generated
        // id.
        assertEquals("Bia", negocio.retrievePorPK(2).getNome());
        ana.setNome("Ana Maria");
        negocio.update(ana);
        Map<String, Object> filtro = new HashMap<String, Object>();
        filtro.put("nome", "Ana Maria");
        // The filter key "nome" matches the updated name, so the update must have reached the
        // stored row.
        assertEquals(ana.getId(), negocio.retrieve(filtro).getId());
        assertEquals(1, negocio.list(filtro).size());
        filtro.put("nome", "Ninguem");
        // A filter with no matching row gives null rather than an exception.
        assertNull(negocio.retrieve(filtro));

        negocio.delete(ana.getId());
        assertEquals(1, negocio.list().size());
        assertEquals(1, negocio.list(Pessoa.class));
    }
}
