/*
 * Shows the logged-in user's interests in a vertical list inside a fragment and opens the detail
 * screen for the one tapped. onCreateView builds the RecyclerView, attaches a tap listener, sets
 * the "carregarFeedGrupo" flag in the shared application bag, then calls processarInteresses. That
 * method copies the interests of the bag's "usuario" into the adapter. The tapped item reaches
 * InteresseActivity through the bag's "interesse" attribute; the intent itself carries nothing.
 */
package com.cylatix.interesse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.cylatix.R;
import com.cylatix.usuario.Usuario;
import com.cylatix.util.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class InteressesFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private InteresseAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.interesses_fragment, container, false);
        this.mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerIntes);
        this.mLayoutManager = new LinearLayoutManager(this.getActivity());
        this.mRecyclerView.setLayoutManager(this.mLayoutManager);

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this.getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            public void onItemClick(View view, int position) {
                // The clicked position indexes the copy the adapter shows, made in
                // processarInteresses, since the user's own list may have changed since then.
                PurpleBag.getApplicationBag().setAttribute("interesse", mAdapter.getListaInteresses().get(position));
                Intent intent = new Intent(InteressesFragment.this.getActivity(), InteresseActivity.class);
                InteressesFragment.this.startActivity(intent);
            }
        }));
        // The flag is set again on every view creation; this fragment never reads or clears it.
        PurpleBag.getApplicationBag().setAttribute("carregarFeedGrupo", true);

        processarInteresses();
        return view;
	}

    private void processarInteresses() {
        Usuario usuario = (Usuario)PurpleBag.getApplicationBag().getAttribute("usuario");
        // A null interest list leaves the RecyclerView without an adapter, so nothing shows; an
        // empty list still creates an adapter with zero rows.
        if(usuario.getInteresses() != null) {
            List<InteressePeso> listAdapter = new ArrayList<InteressePeso>();
            listAdapter.addAll(usuario.getInteresses());
            // The first call creates and attaches the adapter. Later calls swap its list and ask
            // for a full redraw.
            if(this.mAdapter == null) {
                this.mAdapter = new InteresseAdapter(this.getActivity(), listAdapter);
                this.mRecyclerView.setAdapter(this.mAdapter);
            } else {
                this.mAdapter.setListaInteresses(listAdapter);
                this.mAdapter.notifyDataSetChanged();
            }
        }
    }
}
