/*
 * Exercises EntityManagerLite under Robolectric. It covers insert, read, update, count and delete
 * with unset columns; an Endereco stored with its Pessoa; Item lists inside Pedido that are
 * deleted with their order; and filters from the "sql" properties with order and limit. It also
 * tests prefix search over Tag words and dropping one table or the whole database. Building a
 * manager creates its table, as the drop test shows for Pedido.
 */
package br.com.dalsatro.sqliteutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.dalsatro.androidcrudutils.util.PropertiesGeneralAndroid;
import br.com.dalsatro.sqliteutils.business.EntityManagerLite;
import br.com.dalsatro.sqliteutils.business.GeneralHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EntityManagerLiteTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Fills every field, so reads can be compared against known values; Bia is built without this
     * helper to test unset fields.
     */
    static Pessoa pessoa(long codigo, String nome, boolean ativo) {
        Pessoa pessoa = new Pessoa();
        pessoa.setCodigo(codigo);
        pessoa.setNome(nome);
        pessoa.setAtivo(ativo);
        pessoa.setIdade(30);
        pessoa.setNascimento(new Date(1000000L));
        return pessoa;
    }

    /**
     * Asks sqlite_master for a table of that name; moveToFirst is true only when a row exists.
     */
    private boolean tabelaExiste(String nome) {
        SQLiteDatabase banco = new GeneralHelper(context, false).getReadableDatabase();
        Cursor cursor = banco.rawQuery("select name from sqlite_master where type='table' and name=?", new String[]{nome});
        boolean existe = cursor.moveToFirst();
        cursor.close();
        return existe;
    }

    @Test
    public void guardaAchaAtualizaListaContaEApaga() throws Exception {
        EntityManagerLite<Pessoa> em = new EntityManagerLite<Pessoa>(context, Pessoa.class);
        Pessoa ana = pessoa(1, "Ana", true);
        // insert returns the generated id that retrieve and delete take, while retrievePorPK takes
        // the SQLitePK code.
        long id = em.insert(ana);
        Pessoa bia = new Pessoa();
        bia.setCodigo(2L);
        bia.setNome("Bia");
        em.insert(bia);

        Pessoa lida = em.retrieve(id);
        assertEquals("Ana", lida.getNome());
        assertEquals(Integer.valueOf(30), lida.getIdade());
        assertEquals(new Date(1000000L), lida.getNascimento());
        assertTrue(lida.getAtivo());
        Pessoa biaLida = em.retrievePorPK(2);
        assertEquals("Bia", biaLida.getNome());
        // Fields never set come back null, not 0 or false, so the wrapper types keep missing
        // values apart from real ones.
        assertTrue(biaLida.getNascimento() == null && biaLida.getAtivo() == null && biaLida.getIdade() == null);

        ana.setNome("Ana Maria");
        assertTrue(em.update(ana));
        assertEquals("Ana Maria", em.retrieve(id).getNome());
        assertEquals(2, em.list().size());
        // The update replaced Ana in place, so both list and count still give 2.
        assertEquals(2, em.count(Pessoa.class));

        assertTrue(em.delete(id));
        // After delete, retrieve of the same id gives null.
        assertNull(em.retrieve(id));
        assertEquals(1, em.count(Pessoa.class));
    }

    @Test
    public void relacoesUmParaUmMuitosParaUmEUmParaMuitos() throws Exception {
        EntityManagerLite<Pessoa> pessoas = new EntityManagerLite<Pessoa>(context, Pessoa.class);
        Pessoa ana = pessoa(1, "Ana", true);
        Endereco casa = new Endereco();
        casa.setCodigo(5L);
        casa.setRua("Rua A");
        ana.setEndereco(casa);
        long idAna = pessoas.insert(ana);
        // The Endereco is stored with its person and loaded again on retrieve.
        assertEquals("Rua A", pessoas.retrieve(idAna).getEndereco().getRua());

        EntityManagerLite<Pedido> pedidos = new EntityManagerLite<Pedido>(context, Pedido.class);
        Pedido cheio = new Pedido();
        cheio.setCodigo(10L);
        Item item = new Item();
        item.setCodigo(100L);
        item.setProduto("livro");
        // The item's pedido holds the order's code 10, and it and loja 7 are read back unchanged.
        item.setPedido(10L);
        item.setLoja(7);
        cheio.setItens(new ArrayList<Item>(Arrays.asList(item)));
        long idCheio = pedidos.insert(cheio);
        Pedido vazio = new Pedido();
        vazio.setCodigo(11L);
        long idVazio = pedidos.insert(vazio);

        List<Item> itens = pedidos.retrieve(idCheio).getItens();
        assertEquals(1, itens.size());
        assertEquals("livro", itens.get(0).getProduto());
        assertEquals(Long.valueOf(10), itens.get(0).getPedido());
        assertEquals(Integer.valueOf(7), itens.get(0).getLoja());
        // Looping shows that an order with no items comes back with a non-null, empty list.
        int quantos = 0;
        for (Item cada : pedidos.retrieve(idVazio).getItens()) {
            quantos++;
        }
        assertEquals(0, quantos);
        assertTrue(pedidos.retrieve(idVazio).getItens().isEmpty());

        // Deleting the order object also removes its items, so the Item count drops to 0.
        pedidos.delete(pedidos.retrieve(idCheio));
        assertEquals(0, new EntityManagerLite<Item>(context, Item.class).count(Item.class));
    }

    @Test
    public void consultasDoPropertiesComOrdemELimite() throws Exception {
        // Passing the "sql" properties lets list take a filter map. Field keys such as nome and
        // ativo filter rows, while orderBy and LIMIT shape the result.
        EntityManagerLite<Pessoa> em = new EntityManagerLite<Pessoa>(context, Pessoa.class,
                PropertiesGeneralAndroid.getProperties(context, "sql"));
        em.insert(pessoa(1, "Ana", true));
        em.insert(pessoa(2, "Bia", true));
        em.insert(pessoa(3, "Caio", false));

        Map<String, Object> nome = new HashMap<String, Object>();
        nome.put("nome", "Bia");
        assertEquals(Long.valueOf(2), em.list(nome).get(0).getCodigo());

        Map<String, Object> ativos = new HashMap<String, Object>();
        ativos.put("ativo", true);
        ativos.put("orderBy", "codigo desc");
        ativos.put("LIMIT", 1);
        // The active rows are Ana (1) and Bia (2). Sorted by "codigo desc" they give Bia, Ana, and
        // LIMIT 1 keeps only Bia.
        List<Pessoa> lista = em.list(ativos);
        assertEquals(1, lista.size());
        assertEquals("Bia", lista.get(0).getNome());

        nome.put("nome", "Zeca");
        // A filter with no match gives an empty list, unlike listByIndex, which gives null.
        assertTrue(em.list(nome).isEmpty());
    }

    @Test
    public void buscaPeloIndiceDePrefixoEmCadaPalavra() throws Exception {
        EntityManagerLite<Pessoa> em = new EntityManagerLite<Pessoa>(context, Pessoa.class);
        // Each person gets one Tag word, and the search matches the start of those words.
        String[][] dados = {{"1", "futebol"}, {"2", "xadrez"}, {"3", "go"}};
        for (String[] dado : dados) {
            Pessoa pessoa = pessoa(Long.parseLong(dado[0]), "P" + dado[0], true);
            Tag tag = new Tag();
            tag.setPalavra(dado[1]);
            tag.setPessoa(Long.parseLong(dado[0]));
            pessoa.setTags(new ArrayList<Tag>(Arrays.asList(tag)));
            em.insert(pessoa);
        }

        assertEquals("P1", em.listByIndex(Arrays.asList("fute")).get(0).getNome());
        // Two prefixes find two different people, so either prefix matching is enough for a row to
        // count.
        List<Pessoa> ambas = em.listByIndex(Arrays.asList("fute", "xadr"));
        assertEquals(2, ambas.size());
        // A prefix that matches nothing gives null, not an empty list.
        assertNull(em.listByIndex(Arrays.asList("volei")));
        // A whole word also counts as its own prefix.
        assertEquals("P3", em.listByIndex(Arrays.asList("go")).get(0).getNome());
    }

    @Test
    public void dropApagaATabelaEResetApagaTodas() throws Exception {
        EntityManagerLite<Pessoa> em = new EntityManagerLite<Pessoa>(context, Pessoa.class);
        new EntityManagerLite<Pedido>(context, Pedido.class);
        assertTrue(tabelaExiste("Pessoa"));

        // drop removes only this manager's table and leaves Pedido in place, while resetarBanco
        // then removes every table.
        em.drop();
        assertFalse(tabelaExiste("Pessoa"));
        assertTrue(tabelaExiste("Pedido"));
        em.resetarBanco();
        assertFalse(tabelaExiste("Pedido"));
    }
}
