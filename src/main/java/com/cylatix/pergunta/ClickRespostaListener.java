/*
 * An abstract item-click handler that leaves onItemClick to subclasses. It carries three pieces of
 * state they can read: the touch listener it is attached through, a perguntaDesativa flag and a
 * Post. Keeping the listener reference lets a subclass detach itself from the RecyclerView from
 * inside its own click handling.
 */
package com.cylatix.pergunta;

import com.cylatix.post.Post;
import com.cylatix.util.RecyclerItemClickListener;

public abstract class ClickRespostaListener implements RecyclerItemClickListener.OnItemClickListener {

    protected RecyclerItemClickListener recyclerItemClickListener;

    /**
     * This is a boxed Boolean, so null is distinct from false. PerguntaActivity treats only null
     * as still accepting answers.
     */
    protected Boolean perguntaDesativa;

    protected Post post;

    public RecyclerItemClickListener getRecyclerItemClickListener() {
        return recyclerItemClickListener;
    }

    public void setRecyclerItemClickListener(RecyclerItemClickListener recyclerItemClickListener) {
        this.recyclerItemClickListener = recyclerItemClickListener;
    }

    public Boolean getPerguntaDesativa() {
        return perguntaDesativa;
    }

    public void setPerguntaDesativa(Boolean perguntaDesativa) {
        this.perguntaDesativa = perguntaDesativa;
    }

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }
}
