package com.cylatix.busca;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.cylatix.R;
import com.cylatix.TesteApp;
import com.cylatix.grupo.Grupo;
import com.cylatix.grupo.GrupoActivity;
import com.cylatix.interesse.InteresseActivity;
import com.cylatix.interesse.InteressePeso;
import com.cylatix.pessoa.PessoaActivity;
import com.cylatix.usuario.Usuario;

import org.junit.Test;

public class BuscaTest extends TesteApp {

    /**
     * Reads the type label of the result row, scrolling the row into view first through item.
     */
    private static String tipo(RecyclerView lista, int posicao) {
        return ((TextView) item(lista, posicao).findViewById(R.id.lblTipo)).getText().toString();
    }

    private static String aberta(Activity tela) {
        return shadowOf(tela).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void buscaAgrupaOsResultadosEAbreCadaTipo() throws Exception {
        Usuario ana = cadastrar("Ana Souza", "ana@exemplo.com");
        Usuario cintia = cadastrar("Cintia Alves", "cintia@exemplo.com");
        String idGrupo = criarGrupo(cintia, "Cinéfilos", "Cinema");
        Activity principal = abrirPrincipal(ana);
        esperar(() -> true);
        // Drops the screens the main screen started on its own, so seguir below gets the search
        // screen.
        esquecerAbertas(principal);
        shadowOf(principal).clickMenuItem(R.id.action_search);
        Activity busca = seguir(principal);
        RecyclerView resultados = busca.findViewById(R.id.recyclerBusca);

        buscar(busca, "ci");
        esperar(() -> true);
        assertEquals(0, pedidos("busca/busca"));
        buscar(busca, "cin");
        esperar(() -> total(resultados) == 3);
        buscar(busca, "cintia alves");
        esperar(() -> total(resultados) == 1);
        buscar(busca, "");
        esperar(() -> total(resultados) == 0);
        buscar(busca, "cin");
        esperar(() -> total(resultados) == 3);
        assertEquals(busca.getString(R.string.tipo_busca_grupo), tipo(resultados, 0));
        assertEquals(busca.getString(R.string.tipo_busca_interesse), tipo(resultados, 1));
        assertEquals(busca.getString(R.string.tipo_busca_pessoa), tipo(resultados, 2));

        tocar(resultados, 1);
        assertEquals(InteresseActivity.class.getName(), aberta(busca));
        assertEquals("Cinema", ((InteressePeso) PurpleBag.getApplicationBag().getAttribute("interesse")).getChave());
        tocar(resultados, 2);
        assertEquals(PessoaActivity.class.getName(), aberta(busca));
        assertEquals(cintia.getId(), ((Usuario) PurpleBag.getApplicationBag().getAttribute("pessoa")).getId());
        // Unlike the other two rows, the group screen opens only after a wait, so the test polls
        // before reading which screen it is.
        tocar(resultados, 0);
        esperar(() -> shadowOf(busca).peekNextStartedActivity() != null);
        assertEquals(GrupoActivity.class.getName(), aberta(busca));
        assertEquals(idGrupo, ((Grupo) PurpleBag.getApplicationBag().getAttribute("grupo")).getId());
    }
}
