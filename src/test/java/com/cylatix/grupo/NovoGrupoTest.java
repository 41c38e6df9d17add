/*
 * Robolectric test for creating a group from the notification sent for an interest that has no
 * group yet. Ana follows Games, which has no group under it. After rodarServico the bag gets
 * notificacoes, and the first notification opens the new-group screen for Games. The test checks
 * that an empty name stores nothing. It then checks that a filled form stores a group led by Ana
 * under Games and opens it in GrupoActivity, with idGrupo in the bag.
 */
package com.cylatix.grupo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.cylatix.R;
import com.cylatix.TesteApp;
import com.cylatix.usuario.Usuario;

import org.junit.Test;

public class NovoGrupoTest extends TesteApp {

    @Test
    public void grupoNovoDaNotificacaoDeInteresseSemGrupo() throws Exception {
        Usuario ana = cadastrar("Ana Souza", "ana@exemplo.com");
        seguirInteresse(ana, "Games");
        Activity principal = abrirPrincipal(ana);
        rodarServico();
        esperar(() -> PurpleBag.getApplicationBag().getAttribute("notificacoes") != null);
        esquecerAbertas(principal);
        shadowOf(principal).clickMenuItem(R.id.notificacoes);
        Activity lista = seguir(principal);
        RecyclerView notificacoes = lista.findViewById(R.id.recyclerNots);
        item(notificacoes, 0).findViewById(R.id.cv).performClick();
        Activity novoGrupo = seguir(lista);
        assertTrue(novoGrupo.getTitle().toString().endsWith("Games"));
        // The title names the interest, and no photo is shown on this screen.
        assertEquals(View.GONE, novoGrupo.findViewById(R.id.imgFoto).getVisibility());

        novoGrupo.findViewById(R.id.btnCriar).performClick();
        assertEquals(novoGrupo.getString(R.string.campo_obrigatorio), ((EditText) novoGrupo.findViewById(R.id.txtNome)).getError());
        // An empty name only marks txtNome; no group reaches the store.
        assertTrue(backend.getLoja().grupos.isEmpty());

        ((EditText) novoGrupo.findViewById(R.id.txtNome)).setText("Gamers");
        ((EditText) novoGrupo.findViewById(R.id.txtDescricao)).setText("Jogos de todo tipo");
        novoGrupo.findViewById(R.id.btnCriar).performClick();
        esperar(() -> shadowOf(novoGrupo).peekNextStartedActivity() != null);
        // The store holds one group at this point, so its first value is the one just created.
        Grupo criado = backend.getLoja().grupos.values().iterator().next();
        assertEquals("Gamers", criado.getNome());
        assertEquals("Games", criado.getInteresses().get(0).getChave());
        assertEquals(ana.getId(), criado.getIdUsuarioLider());
        assertEquals(GrupoActivity.class.getName(), shadowOf(novoGrupo).getNextStartedActivity().getComponent().getClassName());
        assertEquals(criado.getId(), PurpleBag.getApplicationBag().getAttribute("idGrupo"));
    }
}
