/*
 * RecyclerView adapter that shows Grupo items as either a plain group card or a suggestion card,
 * based on fgSugestao. It works directly on the list it is given. Two ways of changing the
 * contents are offered. animateTo reshapes that list in place into a target list, with remove,
 * insert and move notifications. setListaGrupos followed by updateItems swaps in a longer list and
 * announces only the tail. Clicks are forwarded to a CliqueGrupoListener, which must be set before
 * any card is tapped.
 */
package com.cylatix.grupo;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylatix.R;

import java.util.List;

public class GrupoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<Grupo> listaGrupos;

    private Context context;

    private CliqueGrupoListener cliqueGrupoListener;

    /**
     * Size of the previous list, recorded by setListaGrupos. It starts at 0, so the first
     * updateItems announces the whole list.
     */
    private int tamanhoAntigoLista = 0;

    public GrupoAdapter(Context context, List<Grupo> listaGrupos)
    {
        this.listaGrupos = listaGrupos;

        this.context = context;
    }


    /**
     * viewType always comes from getItemViewType, which returns only the two ids handled here.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
    {


        RecyclerView.ViewHolder ph = null;

        if (viewType == TipoGrupoEnum.TIPO_GRUPO_IMAGEM.getId())
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_grupo_imagem, parent, false);

            ph = new GrupoHolderImagem(v);

            configurarCliques(v, (GrupoHolderImagem) ph);
        }
        else if (viewType == TipoGrupoEnum.TIPO_SUGESTAO_GRUPO_IMAGEM.getId())
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_grupo_sugestao, parent, false);

            ph = new GrupoHolderSugestao(v);

            configurarCliquesSugestao(v, (GrupoHolderSugestao) ph);
        }

        return ph;
    }

    /**
     * The position is read when the click happens, so it follows later moves and removals. During
     * a pending removal it can be RecyclerView.NO_POSITION.
     */
    private void configurarCliques(View view, final GrupoHolderImagem holder)
    {
        holder.cv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cliqueGrupoListener.cliqueDetalhe(v, holder.getAdapterPosition());
            }
        });
    }


    /**
     * GrupoHolderSugestao extends GrupoHolderImagem, so suggestion cards get the detail click plus
     * the "agora nao" click.
     */
    private void configurarCliquesSugestao(View view, final GrupoHolderSugestao holder)
    {
        configurarCliques(view, holder);

        holder.lblAgoraNao.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cliqueGrupoListener.cliqueAgoraNao(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {
        final Grupo grupo = listaGrupos.get(position);

        // Both holder types pass this test, because GrupoHolderSugestao extends GrupoHolderImagem.
        // bindView then dispatches to the subclass override.
        if (holder instanceof GrupoHolderImagem)
        {
            GrupoHolderImagem grupoImagem = (GrupoHolderImagem) holder;
            grupoImagem.bindView(grupo);
        }
        else
        {
            GrupoHolderSugestao grupoSugestao = (GrupoHolderSugestao) holder;
            grupoSugestao.bindView(grupo);
        }
    }


    @Override
    public int getItemViewType(int position)
    {
        final Grupo grupo = listaGrupos.get(position);

        final TipoGrupoEnum tipo;

        // A null flag counts as false.
        if (grupo.getFgSugestao() != null && grupo.getFgSugestao())
        {
            tipo = TipoGrupoEnum.TIPO_SUGESTAO_GRUPO_IMAGEM;
        }
        else
        {
            tipo = TipoGrupoEnum.TIPO_GRUPO_IMAGEM;
        }

        return tipo.getId();
    }

    @Override
    public int getItemCount()
    {
        return listaGrupos.size();
    }

    /**
     * Swaps the list without notifying; updateItems later announces the items after the old size.
     */
    public void setListaGrupos(List<Grupo> listaGrupos)
    {
        if (this.listaGrupos != null)
        {
            // Example: 10 old items and 25 new ones make updateItems announce 15 insertions
            // starting at position 10.
            tamanhoAntigoLista = this.listaGrupos.size();
        }

        this.listaGrupos = listaGrupos;
    }

    public Grupo removeItem(int position)
    {
        final Grupo model = listaGrupos.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, Grupo model)
    {
        listaGrupos.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition)
    {
        final Grupo model = listaGrupos.remove(fromPosition);
        listaGrupos.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * The order matters. After removals, only items from models are left. Additions then place the
     * missing ones at their target index, and moves fix the rest. Matching uses equals, which
     * Grupo does not override, so only the same instances count as the same item.
     */
    public void animateTo(List<Grupo> models)
    {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<Grupo> newModels)
    {
        // Walks backwards so that each removal does not shift the indices still to be visited.
        for (int i = listaGrupos.size() - 1; i >= 0; i--)
        {
            final Grupo model = listaGrupos.get(i);

            if (!newModels.contains(model))
            {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Grupo> newModels)
    {
        for (int i = 0, count = newModels.size(); i < count; i++)
        {
            final Grupo model = newModels.get(i);

            if (!listaGrupos.contains(model))
            {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Grupo> newModels)
    {
        // Each move notifies with the index found at that moment, so list and notifications stay
        // in step.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--)
        {
            final Grupo model = newModels.get(toPosition);
            final int fromPosition = listaGrupos.indexOf(model);

            if (fromPosition >= 0 && fromPosition != toPosition)
            {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public void updateItems()
    {
        // Assumes the new list is at least as long as the old one; a shorter list gives a negative
        // count.
        notifyItemRangeInserted(tamanhoAntigoLista, listaGrupos.size() - tamanhoAntigoLista);
    }

    public void setCliqueGrupoListener(CliqueGrupoListener cliqueGrupoListener)
    {
        this.cliqueGrupoListener = cliqueGrupoListener;
    }

    /**
     * Positions come from getAdapterPosition at click time.
     */
    public interface CliqueGrupoListener
    {
        void cliqueDetalhe(View view, int position);

        void cliqueAgoraNao(View view, int position);
    }

    public static class GrupoHolderImagem extends RecyclerView.ViewHolder
    {
        Grupo grupo;
        CardView cv;
        TextView lblNome;
        TextView lblDescricao;
        SimpleDraweeView imgIcone;

        public GrupoHolderImagem(View itemView)
        {
            super(itemView);

            cv = (CardView) itemView.findViewById(R.id.cv);

            lblNome = (TextView) itemView.findViewById(R.id.lblNome);
            lblDescricao = (TextView) itemView.findViewById(R.id.lblDescricao);

            imgIcone = (SimpleDraweeView) itemView.findViewById(R.id.imgIcone);
        }

        public void bindView(Grupo grupo)
        {
            this.grupo = grupo;

            // A null nome leaves the label as it was on a recycled view, while a null descricao
            // clears its label.
            if (grupo.getNome() != null)
            {
                lblNome.setText(grupo.getNome());
            }

            if (grupo.getDescricao() != null)
            {
                lblDescricao.setText(grupo.getDescricao());
            }
            else
            {
                lblDescricao.setText("");
            }

            if (grupo.getCorImagem() != null)
            {
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
                imgIcone.setBackgroundColor(Color.parseColor(grupo.getCorImagem()));
            }

            ViewGroup.LayoutParams layoutParams = imgIcone.getLayoutParams();
            DisplayMetrics dm = imgIcone.getContext().getResources().getDisplayMetrics();
            final int larguraPadrao = 720;
            final int alturaPadrao = 200;

            // Height scales the screen height by 200/720. For example, 1920 px gives 384000 / 720
            // = 533 px after integer division.
            layoutParams.height = (dm.heightPixels * alturaPadrao) / larguraPadrao;

            imgIcone.setLayoutParams(layoutParams);

            // A new GrupoService is created on every bind and given the view and the group id.
            GrupoService service = new GrupoService(cv.getContext());
            service.imagemGrupo(imgIcone, grupo.getId());

            // Runs after the imagemGrupo call, so a bitmap held on the grupo is set over whatever
            // that call put on the view up to this point.
            if (grupo.getBitmap() != null)
            {
                imgIcone.setImageBitmap(grupo.getBitmap());
            }
        }
    }

    public static class GrupoHolderSugestao extends GrupoHolderImagem
    {
        private TextView lblAgoraNao;

        public GrupoHolderSugestao(View itemView)
        {
            super(itemView);

            lblAgoraNao = (TextView) itemView.findViewById(R.id.lblAgoraNao);
        }

        /**
         * Binds the same fields as the base card. lblAgoraNao needs no data; its click is wired in
         * configurarCliquesSugestao.
         */
        @Override
        public void bindView(Grupo grupo)
        {
            super.bindView(grupo);
        }
    }
}
