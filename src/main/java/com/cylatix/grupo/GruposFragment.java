package com.cylatix.grupo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.cylatix.R;
import com.cylatix.interesse.InteressesFragment;
import com.cylatix.service.JsonContainer;
import com.cylatix.service.RestServiceListener;
import com.cylatix.usuario.TipoExpEnum;
import com.cylatix.usuario.Usuario;
import com.cylatix.usuario.UsuarioService;
import com.cylatix.usuario.UsuarioTipoExp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Second tab of the main screen: the user's groups and the suggested ones, above the user's
 * interests.
 */
public class GruposFragment extends Fragment implements GrupoAdapter.CliqueGrupoListener {

    private RecyclerView mRecyclerView;
    private GrupoAdapter mAdapter;
    private List<Grupo> listaGrupos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.grupos_fragment, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerGrupos);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        getChildFragmentManager().beginTransaction().replace(R.id.frameInteresses, new InteressesFragment()).commit();

        carregarGrupos();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set by the screens that join, leave or answer questions.
        if (PurpleBag.getApplicationBag().getAttribute("atualizarGrupo") != null) {
            PurpleBag.getApplicationBag().setAttribute("atualizarGrupo", null);
            carregarGrupos();
        }
    }

    private void carregarGrupos() {
        Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
        new GrupoService(getActivity()).listarAtivosPorUsuario(usuario.getId(), new RestServiceListener<Grupo[]>() {
            @Override
            public void processCallback(JsonContainer resultado, Grupo[] grupos) {
                listaGrupos = new ArrayList<Grupo>(Arrays.asList(grupos));
                mAdapter = new GrupoAdapter(getActivity(), new ArrayList<Grupo>(listaGrupos));
                mAdapter.setCliqueGrupoListener(GruposFragment.this);
                mRecyclerView.setAdapter(mAdapter);
                mostrarTour();
            }
        });
    }

    /**
     * Shown once, when the user first has groups to see.
     */
    private void mostrarTour() {
        Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
        if (usuario.getFgViuExpListaGrupo() == null && !listaGrupos.isEmpty() && getActivity() != null) {
            usuario.setFgViuExpListaGrupo(true);

            UsuarioTipoExp ete = new UsuarioTipoExp();
            ete.setIdUsuario(usuario.getId());
            ete.setTipoExpEnum(TipoExpEnum.LISTA_GRUPO);
            new UsuarioService(getActivity()).atualizarExp(ete, null);

            new ShowcaseView.Builder(getActivity())
                    .withMaterialShowcase()
                    .setStyle(R.style.CustomShowcaseTheme)
                    .setContentTitle(R.string.lista_grupo_exp_titulo)
                    .setContentText(R.string.lista_grupo_exp)
                    .hideOnTouchOutside()
                    .build();
        }
    }

    @Override
    public void cliqueDetalhe(View view, int position) {
        PurpleBag.getApplicationBag().setAttribute("grupo", listaGrupos.get(position));
        startActivity(new Intent(getActivity(), GrupoActivity.class));
    }

    /**
     * "Agora não" takes the suggestion off the list.
     */
    @Override
    public void cliqueAgoraNao(View view, int position) {
        listaGrupos.remove(position);
        mAdapter.removeItem(position);
    }
}
