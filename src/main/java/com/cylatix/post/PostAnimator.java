package com.cylatix.post;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import java.util.List;

/**
 * Item animator of the post lists. A change that PostAdapter sends with a TipoAnimacaoEnum payload
 * keeps the card and plays the like or dislike frame animation that the card's bind put on the
 * button; other changes animate as usual.
 */
public class PostAnimator extends DefaultItemAnimator {

    private static class VotoInfo extends ItemHolderInfo {
        final TipoAnimacaoEnum tipo;

        VotoInfo(TipoAnimacaoEnum tipo) {
            this.tipo = tipo;
        }
    }

    @Override
    public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {
        return tipo(payloads) != null || super.canReuseUpdatedViewHolder(viewHolder, payloads);
    }

    @NonNull
    @Override
    public ItemHolderInfo recordPreLayoutInformation(@NonNull RecyclerView.State state, @NonNull RecyclerView.ViewHolder viewHolder,
                                                     int changeFlags, @NonNull List<Object> payloads) {
        TipoAnimacaoEnum tipo = tipo(payloads);
        if (tipo != null) {
            return new VotoInfo(tipo).setFrom(viewHolder);
        }
        return super.recordPreLayoutInformation(state, viewHolder, changeFlags, payloads);
    }

    @Override
    public boolean animateChange(@NonNull RecyclerView.ViewHolder oldHolder, @NonNull RecyclerView.ViewHolder newHolder,
                                 @NonNull ItemHolderInfo preInfo, @NonNull ItemHolderInfo postInfo) {
        if (preInfo instanceof VotoInfo && newHolder instanceof PostAdapter.PostHolder) {
            TipoAnimacaoEnum tipo = ((VotoInfo) preInfo).tipo;
            PostAdapter.PostHolder holder = (PostAdapter.PostHolder) newHolder;
            boolean positivo = tipo == TipoAnimacaoEnum.MARCA_POSITIVO || tipo == TipoAnimacaoEnum.DESMARCA_POSITIVO;
            ImageView botao = positivo ? holder.imgGostei : holder.imgNaoGostei;
            Drawable fundo = botao.getBackground();
            if (fundo instanceof AnimationDrawable) {
                ((AnimationDrawable) fundo).stop();
                ((AnimationDrawable) fundo).start();
            }
            dispatchAnimationFinished(newHolder);
            return false;
        }
        return super.animateChange(oldHolder, newHolder, preInfo, postInfo);
    }

    private static TipoAnimacaoEnum tipo(List<Object> payloads) {
        for (Object payload : payloads) {
            if (payload instanceof TipoAnimacaoEnum) {
                return (TipoAnimacaoEnum) payload;
            }
        }
        return null;
    }
}
