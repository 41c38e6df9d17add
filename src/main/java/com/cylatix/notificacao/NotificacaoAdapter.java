/*
 * Binds each Notificacao to a card showing its message and an icon loaded by the service that
 * matches its sender type. Card taps go to a CliqueNotitListener with the tapped adapter position.
 * The adapter shows whatever list it is given; setListaNots swaps the list, and the caller then
 * has to call notifyDataSetChanged. Click handlers are attached once when a holder is created, not
 * on each bind.
 */
package com.cylatix.notificacao;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylatix.R;
import com.cylatix.chat.ChatService;
import com.cylatix.grupo.GrupoService;
import com.cylatix.post.PostService;
import com.cylatix.usuario.Usuario;
import com.cylatix.usuario.UsuarioService;

import java.util.List;

public class NotificacaoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<Notificacao> listaNots;
    private int tamanhoAntigoLista = 0;
    private Context context;

	public NotificacaoAdapter(Context context, List<Notificacao> listaNots) {
        this.listaNots = listaNots;
		this.context = context;
	}

    public static class NotiHolder extends RecyclerView.ViewHolder {
        Notificacao noti;
        CardView cv;
        TextView lblNome;
        SimpleDraweeView imgIcone;

        NotiHolder(View itemView) {
            super(itemView);
            this.cv = (CardView)itemView.findViewById(R.id.cv);
            this.lblNome = (TextView)itemView.findViewById(R.id.lblNome);
            this.imgIcone = (SimpleDraweeView)itemView.findViewById(R.id.imgIcone);
        }

        public void bindView(Notificacao noti) {
            this.noti = noti;
            // A null message sets empty text so a recycled card does not keep the previous
            // message.
            if(noti.getMensagem() != null) {
                this.lblNome.setText(noti.getMensagem());
            } else {
                this.lblNome.setText("");
            }

            // The icon source depends on sender type. GRUPO uses idRemetente. CHAT uses idLink
            // plus the logged-in user's id. PESSOA uses idLink, COMENTARIO uses idRemetente, and
            // post types use idLink. Other types clear the icon.
            if(noti.getTipoRemetente().equals(TipoRemetenteEnum.GRUPO)) {
                new GrupoService(this.imgIcone.getContext()).imagemGrupo(this.imgIcone, noti.getIdRemetente());
            } else if(noti.getTipoRemetente().equals(TipoRemetenteEnum.CHAT)) {
                Usuario usuario = (Usuario)PurpleBag.getApplicationBag().getAttribute("usuario");
                new ChatService(this.imgIcone.getContext()).imagemChat(this.imgIcone, noti.getIdLink(), usuario.getId());
            } else if(noti.getTipoRemetente().equals(TipoRemetenteEnum.PESSOA)) {
                new UsuarioService(this.imgIcone.getContext()).mostrarAvatar(this.imgIcone, noti.getIdLink());
            } else if(noti.getTipoRemetente().equals(TipoRemetenteEnum.COMENTARIO)) {
                new UsuarioService(this.imgIcone.getContext()).mostrarAvatar(this.imgIcone, noti.getIdRemetente());
            } else if (noti.getTipoRemetente().equals(TipoRemetenteEnum.POST) || noti.getTipoRemetente().equals(TipoRemetenteEnum.POST_GELADEIRA)) {
                new PostService(this.imgIcone.getContext()).imagemPost(this.imgIcone, noti.getIdLink());
            } else {
                // Clearing the image stops a recycled card from showing the icon of the
                // notification it held before.
                this.imgIcone.setImageURI((Uri) null);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(this.context).inflate(R.layout.card_notificacao, parent, false);
        RecyclerView.ViewHolder ph = new NotiHolder(v);
        // The click handler is wired once per holder and reads the position only at click time, so
        // a reused holder reports its current row.
        this.configurarCliques(v, (NotiHolder)ph);
        return ph;
    }

    private void configurarCliques(View view, final NotiHolder holder) {
        holder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition can be NO_POSITION (-1) while a data change is still pending.
                // The listener must already be set through setCliquePostListener when a card is
                // tapped.
                cliqueNotitListener.cliqueDetalhe(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The notification is fetched before the type check; onCreateViewHolder only ever creates
        // NotiHolder instances.
        Notificacao noti = this.listaNots.get(position);
        if(holder instanceof NotiHolder) {
            ((NotiHolder) holder).bindView(noti);
        }
	}

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same single view type.
        return 1;
    }

	@Override
	public int getItemCount() {
		return this.listaNots.size();
	}

	private CliqueNotitListener cliqueNotitListener;
	public interface CliqueNotitListener {
		public void cliqueDetalhe(View view, int posicao);
	}

	/**
	 * Only one listener is kept; a later call replaces it. It is read each time a card is tapped.
	 */
	public void setCliquePostListener(CliqueNotitListener cliqueNotitListener) {
		this.cliqueNotitListener = cliqueNotitListener;
	}

    public List<Notificacao> getListaNots() {
        return listaNots;
    }

    /**
     * The list is only replaced; no redraw is requested here.
     */
    public void setListaNots(List<Notificacao> listaNots) {
        this.listaNots = listaNots;
    }
}
