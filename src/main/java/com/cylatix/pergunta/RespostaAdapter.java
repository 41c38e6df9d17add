/*
 * Shows the answer options of one Pergunta in a RecyclerView, one card_resposta card per Resposta.
 * The constructor keeps the list returned by getRespostas, which then serves both getItemCount and
 * the lookup of the Resposta to bind, so it must not be null. Each RespostaHolder finds its views
 * once when created, and bindView fills them for whatever Resposta the adapter hands it.
 */
package com.cylatix.pergunta;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylatix.R;
import com.cylatix.interesse.InteressePeso;
import com.cylatix.usuario.Usuario;

import java.util.ArrayList;
import java.util.List;

public class RespostaAdapter extends RecyclerView.Adapter<RespostaAdapter.RespostaHolder> {

    private Context context;
    private List<Resposta> listaRespostas;
    private Pergunta pergunta;

    public RespostaAdapter(Context context, Pergunta pergunta) {
        this.context = context;
        this.pergunta = pergunta;
        this.listaRespostas = pergunta.getRespostas();
    }

    @Override
    public RespostaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_resposta, parent, false);

        RespostaHolder ph = new RespostaHolder(v);
        return ph;
    }

    @Override
    public void onBindViewHolder(RespostaHolder holder, int position) {
        Resposta resposta = listaRespostas.get(position);
        holder.bindView(resposta);
    }

    @Override
    public int getItemCount() {
        return listaRespostas.size();
    }

    public static class RespostaHolder extends RecyclerView.ViewHolder {
        private CardView cv;
        private TextView txtOpcaoResposta;
        private SimpleDraweeView imgIcone;

        public RespostaHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cv);
            txtOpcaoResposta = (TextView) itemView.findViewById(R.id.txtOpcaoResposta);
            imgIcone = (SimpleDraweeView) itemView.findViewById(R.id.imgIcone);
            // Icons are scaled with CENTER_CROP, filling the view and cutting off whatever
            // overflows.
            imgIcone.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        public void bindView(Resposta resposta) {
            txtOpcaoResposta.setText(resposta.getResposta());
            try {
                // The icon is looked up by the key of the answer's interest through a
                // PerguntaService created on each bind from the card's context.
                PerguntaService perguntaService = new PerguntaService(cv.getContext());
                perguntaService.iconeResposta(imgIcone, resposta.getInteresse().getChave());

                // getSelecionada is a Boolean: only true gives the cinza background; false and
                // null both give cinza_barra.
                if (resposta.getSelecionada() != null && resposta.getSelecionada()) {
                    itemView.setBackgroundColor(cv.getResources().getColor(R.color.cinza));
                } else {
                    itemView.setBackgroundColor(cv.getResources().getColor(R.color.cinza_barra));
                }
            } catch (Exception ignored) {}
        }

    }

}
