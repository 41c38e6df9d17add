/*
 * Robolectric tests for the interest screen reached through a "!tag" link and for the list of a
 * person's interests with its filter. The interest screen tests cover its paged feed, following
 * and unfollowing, reporting and writing a new post. abrirPeloLink resolves the link's VIEW intent
 * through the package manager, so the test opens whichever activity declares the link, with a post
 * index and a refresh flag left in the bag beforehand. preparar signs Ana in and has Bruno write
 * the given number of posts tagged !Rock_Nacional.
 */
package com.cylatix.interesse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.cylatix.R;
import com.cylatix.TesteApp;
import com.cylatix.denuncia.DenunciaActivity;
import com.cylatix.denuncia.TipoDenunciaEnum;
import com.cylatix.post.NovoPostActivity;
import com.cylatix.usuario.Usuario;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class InteresseTest extends TesteApp {

    private Usuario ana;
    private Usuario bruno;

    /** The interest screen opened by a "!tag" link, as the link's VIEW intent reaches the app. */
    private Activity abrirPeloLink(String tag) throws Exception {
        // resolveActivity finds the activity declared for this URI, and setClassName then makes
        // the intent explicit for abrir; if no activity declares it, alvo is null and the test
        // fails here.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.cylatix.interesse.interesseactivity://!" + tag));
        ResolveInfo alvo = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        link.setClassName(alvo.activityInfo.packageName, alvo.activityInfo.name);
        // as after a like in a post's detail opened from a feed
        PurpleBag.getApplicationBag().setAttribute("indicePost", 1);
        PurpleBag.getApplicationBag().setAttribute("atualizarPosts", true);
        return abrir(link);
    }

    private void preparar(int posts) throws Exception {
        // Ana is signed in through entrar, since the screens act for her.
        ana = entrar(cadastrar("Ana Souza", "ana@exemplo.com"));
        bruno = cadastrar("Bruno Lima", "bruno@exemplo.com");
        for (int i = 1; i <= posts; i++) {
            postar(bruno, "post " + i + " !Rock_Nacional");
        }
    }

    @Test
    public void linkAbreOInteresseComFeedPaginasEAtualizacao() throws Exception {
        preparar(12);
        Activity interesse = abrirPeloLink("Rock_Nacional");
        RecyclerView feed = interesse.findViewById(R.id.recyclerFeed);
        // Posts come ten per page with no header row, so 12 posts show as 10 rows; the underscore
        // in the tag reads as a space in the label.
        esperar(() -> total(feed) == 10);
        assertEquals("Rock Nacional", ((TextView) interesse.findViewById(R.id.lblInteresse)).getText().toString());
        esperar(() -> pedidos("\"INTERESSE\"") == 1);

        // Binding row 9, the last one, loads the rest, giving 12 rows; a new post and a refresh
        // give 13, with the newest at row 0.
        item(feed, 9);
        esperar(() -> total(feed) == 12);
        postar(bruno, "post novo !Rock_Nacional");
        atualizar(interesse);
        esperar(() -> total(feed) == 13);
        assertEquals("post novo !Rock_Nacional", mensagem(feed, 0));
    }

    @Test
    public void seguirDeixarDeSeguirDenunciarENovoPost() throws Exception {
        preparar(1);
        // Cinema has no posts from preparar, which only tags Rock_Nacional.
        Activity interesse = abrirPeloLink("Cinema");
        Button seguir = interesse.findViewById(R.id.btnSeguir);
        // the user taps once the interest is shown
        esperar(() -> "Cinema".equals(((TextView) interesse.findViewById(R.id.lblInteresse)).getText().toString()));

        seguir.performClick();
        // Following adds Cinema to Ana's interests on the backend, and the button reads seguindo.
        // Unfollowing asks first; the positive button empties her interests and the button reads
        // seguir again.
        esperar(() -> backend.getLoja().usuarios.get(ana.getId()).getInteresses().size() == 1);
        assertEquals(interesse.getString(R.string.seguindo), seguir.getText().toString());
        seguir.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> backend.getLoja().usuarios.get(ana.getId()).getInteresses().isEmpty());
        assertEquals(interesse.getString(R.string.seguir), seguir.getText().toString());

        shadowOf(interesse).clickMenuItem(R.id.denunciar);
        assertEquals(DenunciaActivity.class.getName(), shadowOf(interesse).getNextStartedActivity().getComponent().getClassName());
        // The report carries the interest's key itself as the item id.
        assertEquals(TipoDenunciaEnum.INTERESSE, PurpleBag.getApplicationBag().getAttribute("tipoDenuncia"));
        assertEquals("Cinema", PurpleBag.getApplicationBag().getAttribute("idItemDenuncia"));
        interesse.findViewById(R.id.fab).performClick();
        assertEquals(NovoPostActivity.class.getName(), shadowOf(interesse).getNextStartedActivity().getComponent().getClassName());
        atualizar(interesse);
        // Checked with no wait, the refresh indicator is already off right after the pull.
        assertFalse(((SwipeRefreshLayout) interesse.findViewById(R.id.swipeFeed)).isRefreshing());
    }

    @Test
    public void interessesDeUmaPessoaComFiltro() throws Exception {
        preparar(0);
        for (String chave : new String[]{"Cinema", "Livros", "Games"}) {
            seguirInteresse(bruno, chave);
        }
        // The list is for the person in the bag under pessoa, here Bruno with three followed
        // interests.
        PurpleBag.getApplicationBag().setAttribute("pessoa", bruno);
        Activity lista;
        // the screen turns and its filter is typed in before the interests arrive
        synchronized (backend.getLoja()) {
            // Holding the store's monitor keeps the interests from arriving while the screen is
            // recreated and "liv" is typed in.
            lista = recriar(abrir(new Intent(RuntimeEnvironment.getApplication(), ListaInteressesActivity.class)));
            buscar(lista, "liv");
        }
        RecyclerView interesses = lista.findViewById(R.id.recyclerIntes);
        // All three show when they arrive, even though "liv" was typed earlier; the title uses
        // Bruno's first name.
        esperar(() -> total(interesses) == 3);
        assertEquals(lista.getString(R.string.interesses_de) + " Bruno", lista.getTitle().toString());
        PurpleBag.getApplicationBag().setAttribute("recarregarIntes", true);
        // With recarregarIntes set, resuming still shows three rows.
        retomar(lista);
        assertEquals(3, total(interesses));

        // "cin" leaves Cinema alone, and an empty filter brings back all three.
        buscar(lista, "cin");
        assertEquals(1, total(interesses));
        buscar(lista, "");
        assertEquals(3, total(interesses));
        tocar(interesses, 2);
        // Tapping row 2 stores its InteressePeso as interesse; the interest screen opened next,
        // even after recriar, shows that interest's name.
        InteressePeso escolhido = (InteressePeso) PurpleBag.getApplicationBag().getAttribute("interesse");
        assertFalse(escolhido.getChave().isEmpty());
        Activity interesse = recriar(seguir(lista));
        assertTrue(interesse instanceof InteresseActivity);
        esperar(() -> escolhido.getNome().equals(((TextView) interesse.findViewById(R.id.lblInteresse)).getText().toString()));
    }
}
