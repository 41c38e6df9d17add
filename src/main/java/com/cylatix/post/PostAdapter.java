/*
 * Renders a feed of posts as a RecyclerView with seven card kinds: image post, site link, video,
 * greeting header, group header, suggested person and question. getItemViewType works out the kind
 * from which fields of each Post are set. onCreateViewHolder inflates the matching layout and
 * attaches click handlers once per holder, and onBindViewHolder hands the Post to that holder's
 * bindView. Like and dislike taps change the Post in place (counters and comma-separated user-id
 * lists), call PostService, and ask for a rebind that carries an animation kind, which
 * PostHolder.bindView consumes and then clears. State is shared through PurpleBag's application
 * bag: the current user is read under "usuario", and keys such as "indicePost", "pessoa" and
 * "grupoSelecionado" are written before other screens are opened.
 */
package com.cylatix.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.cylatix.R;
import com.cylatix.grupo.Grupo;
import com.cylatix.grupo.GrupoService;
import com.cylatix.pergunta.ClickRespostaListener;
import com.cylatix.pergunta.PerguntaService;
import com.cylatix.pergunta.Resposta;
import com.cylatix.pergunta.RespostaAdapter;
import com.cylatix.pergunta.RespostaUsuario;
import com.cylatix.pessoa.PessoaActivity;
import com.cylatix.service.JsonContainer;
import com.cylatix.service.RestServiceListener;
import com.cylatix.usuario.Usuario;
import com.cylatix.usuario.UsuarioSeguidor;
import com.cylatix.usuario.UsuarioService;
import com.cylatix.util.CustomLinearLayout;
import com.cylatix.util.RecyclerItemClickListener;
import com.cylatix.util.TextUtils;
import com.cylatix.youtube.YouTubeConfig;

import java.util.Arrays;
import java.util.List;

/**
 * The list passed in is stored as is, so setListaPosts, removeItem, addItem, moveItem and
 * animateTo all work on the caller's list object. setCliquePostListener must be called before any
 * user, group or card tap on image, site or video cards, because those handlers call the listener
 * without a null check.
 */
public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Size of the list that setListaPosts replaced; updateItems uses it as the first position of
     * the inserted range. It starts at 0, so an update after the first list announces every item.
     */
    private int tamanhoAntigoLista = 0;
    /**
     * Handlers index this list with getAdapterPosition at click time, so it must stay in step with
     * what the RecyclerView shows.
     */
    private List<Post> listaPosts;
    /**
     * Used for inflation, the services and startActivity. The video handler casts it to Activity,
     * so that path needs an Activity here.
     */
    private Context context;
    private CliquePostListener cliquePostListener;

    public PostAdapter(Context context, List<Post> listaPosts) {
        this.listaPosts = listaPosts;
        this.context = context;
    }

    /**
     * viewType is the id returned by getItemViewType. Any id that matches none of the branches
     * falls through to the question card. Handlers are attached here, once per holder, and read
     * the position only when clicked, so they follow recycling and moves.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder ph;

        if (viewType == TipoPostEnum.IMAGEM.getId()) {

            View v = LayoutInflater.from(context).inflate(R.layout.card_feed_imagem, parent, false);
            ph = new PostHolder(v);

            configurarCliques(v, (PostHolder) ph);

        } else if (viewType == TipoPostEnum.SITE.getId()) {

            View v = LayoutInflater.from(context).inflate(R.layout.card_feed_site, parent, false);
            ph = new PostSiteHolder(v);

            configurarCliquesSite(v, (PostSiteHolder) ph);

        } else if (viewType == TipoPostEnum.CABECALHO.getId()) {

            View v = LayoutInflater.from(context).inflate(R.layout.card_feed_cabecalho, parent, false);
            ph = new CabecalhoHolder(v);

            configurarCliquesCabecalho(v, (CabecalhoHolder) ph);

        } else if (viewType == TipoPostEnum.CABECALHO_GRUPO.getId()) {

            // The group header reuses the personal header layout; CabecalhoGrupoHolder also looks
            // up lblNome in it.
            View v = LayoutInflater.from(context).inflate(R.layout.card_feed_cabecalho, parent, false);
            ph = new CabecalhoGrupoHolder(v);

            configurarCliquesCabecalhoGrupo(v, (CabecalhoGrupoHolder) ph);

        } else if (viewType == TipoPostEnum.VIDEO.getId()) {

            View v = LayoutInflater.from(context).inflate(R.layout.card_feed_video, parent, false);
            ph = new PostVideoHolder(v);

            configurarCliquesVideo(v, (PostVideoHolder) ph);

        } else if (viewType == TipoPostEnum.PESSOA.getId()) {

            View v = LayoutInflater.from(context).inflate(R.layout.card_feed_pessoa, parent, false);
            ph = new PessoaHolder(v);

            configurarCliquesPessoa(v, (PessoaHolder) ph);

        } else {

            // Inflated with the parent's context instead of the adapter's field.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_feed_pergunta, parent, false);
            ph = new PerguntaHolder(v);

            configurarCliquesPergunta(v, (PerguntaHolder) ph);
        }

        return ph;
    }

    /**
     * Shared wiring for PostHolder and its site and video subclasses. The like and dislike
     * handlers exclude each other: each one acts only when the current user's id is absent from
     * the opposite list. A tap on a disliked post's like button therefore does nothing.
     */
    private void configurarCliques(View view, final PostHolder holder) {

        holder.lblUsuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cliquePostListener.cliqueUsuario(v, holder.getAdapterPosition());

            }
        });

        // The author name, date and avatar all route to cliqueUsuario with the same position.
        holder.lblData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cliquePostListener.cliqueUsuario(v, holder.getAdapterPosition());
            }
        });

        holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cliquePostListener.cliqueUsuario(v, holder.getAdapterPosition());
            }
        });

        holder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is stored under "indicePost" before the listener runs, so anything
                // the listener opens can read it from the bag.
                PurpleBag.getApplicationBag().setAttribute("indicePost", holder.getAdapterPosition());
                cliquePostListener.cliqueDetalhe(v, holder.getAdapterPosition());

            }
        });

        holder.lblGrupo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cliquePostListener.cliqueGrupo(v, holder.getAdapterPosition());

            }
        });

        holder.imgGostei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current user comes from the bag under "usuario"; its id is compared as a
                // String with the entries of the comma lists.
                int posicao = holder.getAdapterPosition();
                Post post = listaPosts.get(posicao);
                Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");

                // A post cannot be liked while it is disliked by the same user
                if (post.getUsuariosPesoNegativoIds() == null || Arrays.asList(post.getUsuariosPesoNegativoIds().split(",")).indexOf(usuario.getId()) == -1) {
                    TipoAnimacaoEnum tipoAnimacaoEnum;

                    // Membership test: the list is split on commas and each entry is compared with
                    // equals. For example, ids "5,9" and user "9" give ["5","9"] and index 1, so
                    // this tap takes the like back. Exact matching keeps "9" from matching "95".
                    if (post.getUsuariosPesoPositivoIds() != null && Arrays.asList(post.getUsuariosPesoPositivoIds().split(",")).indexOf(usuario.getId()) != -1) {
                        tipoAnimacaoEnum = TipoAnimacaoEnum.DESMARCA_POSITIVO;

                        // The server call gets no listener, and the local counter and list change
                        // at once without waiting for its result.
                        new PostService(context).voltarPesoPost(usuario.getId(), post.getId(), PesoEnum.POSITIVO.getPeso(), null);
                        post.setPesoPositivo(post.getPesoPositivo() - 1);
                        // The regex removes the whole id with one of its commas. For example,
                        // removing 9 from "5,9" leaves "5" and from "9,95" leaves "95".
                        post.setUsuariosPesoPositivoIds(post.getUsuariosPesoPositivoIds().replaceAll("^" + usuario.getId() + "(,|$)|," + usuario.getId() + "(?=,|$)", ""));

                        // Removing the only id leaves an empty string. Turning it back to null
                        // keeps the null checks above meaning "nobody".
                        if (post.getUsuariosPesoPositivoIds().length() == 0) {
                            post.setUsuariosPesoPositivoIds(null);
                        }

                    } else {
                        tipoAnimacaoEnum = TipoAnimacaoEnum.MARCA_POSITIVO;

                        // Liking increments the counter and appends the id. The first id is stored
                        // without a comma, so one like "9" followed by "12" becomes "9,12".
                        new PostService(context).mudarPesoPost(usuario.getId(), post.getId(), PesoEnum.POSITIVO.getPeso(), null);
                        post.setPesoPositivo(post.getPesoPositivo() + 1);

                        if (post.getUsuariosPesoPositivoIds() == null) {
                            post.setUsuariosPesoPositivoIds(usuario.getId());
                        } else {
                            post.setUsuariosPesoPositivoIds(post.getUsuariosPesoPositivoIds() + "," + usuario.getId());
                        }
                    }

                    // The animation kind is stored on the Post and also passed as payload. This
                    // adapter does not override the payload form of onBindViewHolder, so the
                    // rebind reaches PostHolder.bindView, which sees tipoAnimacao set, swaps only
                    // the button drawable, and clears it.
                    post.setTipoAnimacao(tipoAnimacaoEnum);
                    notifyItemChanged(posicao, tipoAnimacaoEnum);
                }
            }
        });

        // Mirror of the like handler for the negative list and counter. It acts only while the
        // user's id is not in the positive list.
        holder.imgNaoGostei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int posicao = holder.getAdapterPosition();
                Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
                Post post = listaPosts.get(posicao);

                // A post cannot be disliked while it is liked by the same user
                if (post.getUsuariosPesoPositivoIds() == null || Arrays.asList(post.getUsuariosPesoPositivoIds().split(",")).indexOf(usuario.getId()) == -1) {
                    TipoAnimacaoEnum tipoAnimacaoEnum;

                    if (post.getUsuariosPesoNegativoIds() != null && Arrays.asList(post.getUsuariosPesoNegativoIds().split(",")).indexOf(usuario.getId()) != -1) {
                        tipoAnimacaoEnum = TipoAnimacaoEnum.DESMARCA_NEGATIVO;

                        new PostService(context).voltarPesoPost(usuario.getId(), post.getId(), PesoEnum.NEGATIVO.getPeso(), null);
                        post.setPesoNegativo(post.getPesoNegativo() - 1);
                        // Same removal as for likes, so "5,9" minus 9 becomes "5".
                        post.setUsuariosPesoNegativoIds(post.getUsuariosPesoNegativoIds().replaceAll("^" + usuario.getId() + "(,|$)|," + usuario.getId() + "(?=,|$)", ""));

                        if (post.getUsuariosPesoNegativoIds().length() == 0) {
                            post.setUsuariosPesoNegativoIds(null);
                        }

                    } else {
                        tipoAnimacaoEnum = TipoAnimacaoEnum.MARCA_NEGATIVO;

                        new PostService(context).mudarPesoPost(usuario.getId(), post.getId(), PesoEnum.NEGATIVO.getPeso(), null);
                        // Adds one to the dislike counter and records the user's id in the
                        // negative list, creating the list when it is null.
                        post.setPesoNegativo((post.getPesoNegativo() + 1));

                        if (post.getUsuariosPesoNegativoIds() == null) {
                            post.setUsuariosPesoNegativoIds(usuario.getId());
                        } else {
                            post.setUsuariosPesoNegativoIds(post.getUsuariosPesoNegativoIds() + "," + usuario.getId());
                        }

                    }

                    post.setTipoAnimacao(tipoAnimacaoEnum);
                    notifyItemChanged(posicao, tipoAnimacaoEnum);
                }

            }
        });

    }

    /**
     * One ClickRespostaListener is built per question holder. Its post, perguntaDesativa and
     * recyclerItemClickListener are the listener's own state; PerguntaHolder.bindView sets that
     * state for the question currently shown.
     */
    private void configurarCliquesPergunta(View view, final PerguntaHolder holder) {

        holder.click = new ClickRespostaListener() {
            @Override
            public void onItemClick(View view, int position) {

                // A null perguntaDesativa means answers are still accepted. It becomes true once a
                // single-choice question has an answer.
                if (getPerguntaDesativa() == null) {

                    Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");

                    RespostaUsuario resposta = new RespostaUsuario();
                    resposta.setIdPergunta(post.getPergunta().getId());
                    // position is the tapped row inside the answers list, so it indexes
                    // getRespostas directly.
                    resposta.setIdResposta(post.getPergunta().getRespostas().get(position).getId());
                    resposta.setIdUsuario(usuario.getId());

                    // The answer is sent with no callback, and the row is marked selected locally
                    // straight away.
                    new PerguntaService(view.getContext()).responderPergunta(resposta, null);

                    post.getPergunta().getRespostas().get(position).setSelecionada(true);
                    holder.mAdapter.notifyItemChanged(position);

                    // Single-choice questions accept only one answer
                    if (post.getPergunta().getFgMultiplaEscolha() == null || post.getPergunta().getFgMultiplaEscolha() == false) {
                        // Detaching the touch listener stops further taps on this card. bindView
                        // re-adds it when the card is rebound to an open question.
                        holder.mRecyclerView.removeOnItemTouchListener(getRecyclerItemClickListener());
                        setPerguntaDesativa(true);
                    }

                }

            }

        };

        // The same RecyclerItemClickListener instance is kept on the click listener so that both
        // this code and bindView can remove it and add it again.
        RecyclerItemClickListener responder = new RecyclerItemClickListener(view.getContext(), holder.click);

        holder.click.setRecyclerItemClickListener(responder);
        holder.mRecyclerView.addOnItemTouchListener(responder);

    }

    /**
     * Site cards get the common post handlers, and their link card opens the post's URL with
     * ACTION_VIEW in whatever app handles it.
     */
    private void configurarCliquesSite(View view, final PostSiteHolder holder) {
        configurarCliques(view, holder);

        holder.cardSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int posicao = holder.getAdapterPosition();
                Post post = listaPosts.get(posicao);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(post.getInfoUrl().getUrl()));
                context.startActivity(browserIntent);
            }
        });

    }

    /**
     * Personal header: tapping the card opens NovoPostActivity. Tapping the avatar puts the
     * current user under "pessoa" and opens PessoaActivity.
     */
    private void configurarCliquesCabecalho(View view, final CabecalhoHolder holder) {

        holder.cardCabe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, NovoPostActivity.class));
            }
        });

        holder.imgIcone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
                PurpleBag.getApplicationBag().setAttribute("pessoa", usuario);
                context.startActivity(new Intent(context, PessoaActivity.class));
            }
        });

    }

    /**
     * The group header copies the bag's "grupoAdapter" into "grupoSelecionado" and sets
     * "mudarGrupo" to false before opening NovoPostActivity.
     */
    private void configurarCliquesCabecalhoGrupo(View view, final CabecalhoGrupoHolder holder) {

        holder.cardCabe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Grupo grupo = (Grupo) PurpleBag.getApplicationBag().getAttribute("grupoAdapter");

                PurpleBag.getApplicationBag().setAttribute("grupoSelecionado", grupo);
                PurpleBag.getApplicationBag().setAttribute("mudarGrupo", false);

                context.startActivity(new Intent(context, NovoPostActivity.class));

            }
        });

    }

    /**
     * Video cards get the common post handlers. Their preview image launches the YouTube
     * standalone player, and the card tap is set again below.
     */
    private void configurarCliquesVideo(View view, final PostVideoHolder holder) {
        configurarCliques(view, holder);

        holder.imgSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int posicao = holder.getAdapterPosition();
                final Post post = listaPosts.get(posicao);

                // Per the YouTube player API arguments: the video id comes from the post, playback
                // starts at 100 ms with autoplay on and lightbox mode off.
                Intent intent = YouTubeStandalonePlayer.createVideoIntent(
                        (Activity) context, YouTubeConfig.YOUTUBE_API_KEY, post.getInfoUrl().getYoutubeCode(), 100, true, false);

                try {
                    // startActivity throws when no activity can take the intent. In that case the
                    // catch opens the plain URL instead.
                    context.startActivity(intent);
                } catch (Exception e) {

                    // Falls back to the browser when the YouTube player is unavailable
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(post.getInfoUrl().getUrl()));
                    context.startActivity(browserIntent);

                }

            }
        });

        // This replaces the card listener set by configurarCliques with one that has the same
        // effect.
        holder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PurpleBag.getApplicationBag().setAttribute("indicePost", holder.getAdapterPosition());
                cliquePostListener.cliqueDetalhe(v, holder.getAdapterPosition());

            }
        });

    }

    /**
     * The follow button sends a UsuarioSeguidor with the current user as idUsuario and the
     * suggested person as idSeguidor.
     */
    private void configurarCliquesPessoa(View view, final PessoaHolder holder) {

        holder.btnSeguir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int posicao = holder.getAdapterPosition();
                final Post post = listaPosts.get(posicao);

                Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");

                UsuarioSeguidor us = new UsuarioSeguidor();
                us.setIdUsuario(usuario.getId());
                us.setIdSeguidor(post.getPessoa().getId());

                new UsuarioService(context).adicionarSeguindo(us, new RestServiceListener() {
                    @Override
                    public void processCallback(JsonContainer resultado, Object dados) {

                        // The callback does not inspect resultado. On any callback it disables the
                        // button, stores the person under "pessoa" and opens PessoaActivity.
                        holder.btnSeguir.setEnabled(false);
                        PurpleBag.getApplicationBag().setAttribute("pessoa", post.getPessoa());

                        context.startActivity(new Intent(context, PessoaActivity.class));

                    }
                });

            }
        });

        // Tapping the card stores this post's person under "pessoa" and opens PessoaActivity
        // without following.
        holder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int posicao = holder.getAdapterPosition();
                Post post = listaPosts.get(posicao);

                PurpleBag.getApplicationBag().setAttribute("pessoa", post.getPessoa());

                context.startActivity(new Intent(context, PessoaActivity.class));

            }
        });

    }

    /**
     * PostSiteHolder and PostVideoHolder extend PostHolder and override bindView. A cast to
     * PostHolder therefore still runs their own version through dynamic dispatch.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final Post post = listaPosts.get(position);

        if (holder instanceof PostSiteHolder) {
            ((PostSiteHolder) holder).bindView(post);
        } else if (holder instanceof PostHolder) {
            ((PostHolder) holder).bindView(post);
        } else if (holder instanceof PostVideoHolder) {
            ((PostVideoHolder) holder).bindView(post);
        } else if (holder instanceof CabecalhoHolder) {
            ((CabecalhoHolder) holder).bindView(post);
        } else if (holder instanceof CabecalhoGrupoHolder) {
            ((CabecalhoGrupoHolder) holder).bindView(post);
        } else if (holder instanceof PessoaHolder) {
            ((PessoaHolder) holder).bindView(post);
        } else {
            ((PerguntaHolder) holder).bindView(post);
        }
    }

    /**
     * Precedence decides the kind. A question wins over everything. Any infoUrl then gives a video
     * when it has a YouTube code and a site otherwise. Only after that is tipoPost checked for the
     * two headers and the person card, and everything else is an image post. For example, a post
     * with both pergunta and infoUrl shows as a question.
     */
    @Override
    public int getItemViewType(int position) {

        final Post post = listaPosts.get(position);
        TipoPostEnum tipoPost;

        if (post.getPergunta() != null) {
            tipoPost = TipoPostEnum.PERGUNTA;
        } else if (post.getInfoUrl() != null) {
            if (post.getInfoUrl().getYoutubeCode() != null) {
                tipoPost = TipoPostEnum.VIDEO;
            } else {
                tipoPost = TipoPostEnum.SITE;
            }
        } else if (post.getTipoPost() == TipoPostEnum.CABECALHO) {
            tipoPost = TipoPostEnum.CABECALHO;
        } else if (post.getTipoPost() == TipoPostEnum.CABECALHO_GRUPO) {
            tipoPost = TipoPostEnum.CABECALHO_GRUPO;
        } else if (post.getTipoPost() == TipoPostEnum.PESSOA) {
            tipoPost = TipoPostEnum.PESSOA;
        } else {
            tipoPost = TipoPostEnum.IMAGEM;
        }

        return tipoPost.getId();
    }

    @Override
    public int getItemCount() {
        return listaPosts.size();
    }

    /**
     * Swaps the list without notifying the RecyclerView; call updateItems afterwards. When the
     * current list is null, the earlier tamanhoAntigoLista is kept.
     */
    public void setListaPosts(List<Post> listaPosts) {

        if (this.listaPosts != null) {
            this.tamanhoAntigoLista = this.listaPosts.size();
        }

        this.listaPosts = listaPosts;
    }

    /**
     * Removes and notifies in one step, so the list and the views stay in step. Returns the
     * removed Post.
     */
    public Post removeItem(int position) {
        final Post model = listaPosts.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, Post model) {
        listaPosts.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Removing first and then inserting at toPosition matches the index meaning that
     * notifyItemMoved expects.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final Post model = listaPosts.remove(fromPosition);
        listaPosts.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Changes the shown list into models with animations, in a fixed order. Removals come first so
     * that additions insert into a list holding only survivors. Moves then reorder what is left.
     * Presence is decided by Post.equals through contains and indexOf.
     */
    public void animateTo(List<Post> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<Post> newModels) {
        // Walking backwards means each removal shifts only entries already visited, so index i
        // stays valid.
        for (int i = listaPosts.size() - 1; i >= 0; i--) {
            final Post model = listaPosts.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Post> newModels) {
        // Each missing model is inserted at its index in newModels. For example, survivors [A,C]
        // and new [A,B,C] give B inserted at 1, so the list becomes [A,B,C].
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Post model = newModels.get(i);
            if (!listaPosts.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Post> newModels) {
        // Each model's current index is looked up and moved to its target when the two differ,
        // from the last target down to the first.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Post model = newModels.get(toPosition);
            final int fromPosition = listaPosts.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Call this only after setListaPosts. The items after the old size are announced as inserted.
     */
    public void updateItems() {
        // Example: if the old list had 10 items and the new one has 15, positions 10 to 14 are
        // announced, a count of 5.
        notifyItemRangeInserted(tamanhoAntigoLista, listaPosts.size() - tamanhoAntigoLista);
    }

    /**
     * A video card is a post card plus a title, a preview image and a link card. The extra views
     * are filled only on a full bind. super.bindView runs afterwards because it clears
     * tipoAnimacao, which this method checks first.
     */
    public static class PostVideoHolder extends PostHolder {

        TextView lblSiteTitulo;
        SimpleDraweeView imgSite;
        CardView cardSite;

        public PostVideoHolder(View itemView) {
            super(itemView);

            lblSiteTitulo = (TextView) itemView.findViewById(R.id.lblSiteTitulo);
            imgSite = (SimpleDraweeView) itemView.findViewById(R.id.imgSite);
            cardSite = (CardView) itemView.findViewById(R.id.cardSite);

        }

        @Override
        public void bindView(Post post) {

            if (post.getTipoAnimacao() == null) {

                this.lblSiteTitulo.setText(post.getInfoUrl().getTitulo());

                final ViewGroup.LayoutParams layoutParams = imgSite.getLayoutParams();

                if (post.getInfoUrl().getUrlFoto() != null) {
                    new PostService(imgSite.getContext()).imagemUrlSite(imgSite, post.getInfoUrl().getUrlFoto());
                }

                DisplayMetrics dm = imgSite.getContext().getResources().getDisplayMetrics();
                int larguraPadrao = 720;
                int alturaPadrao = 300;

                // Height is screen height times 300/720 with integer division. For example, 1280
                // px gives 1280*300/720 = 533.
                layoutParams.height = (dm.heightPixels * alturaPadrao) / larguraPadrao;
                imgSite.setLayoutParams(layoutParams);

            }

            // Must come after the check above, because PostHolder.bindView resets tipoAnimacao to
            // null.
            super.bindView(post);

        }

    }

    /**
     * Same layout handling as the video card. It differs only in which click handlers
     * configurarCliquesSite attaches.
     */
    public static class PostSiteHolder extends PostHolder {

        TextView lblSiteTitulo;
        SimpleDraweeView imgSite;
        CardView cardSite;

        public PostSiteHolder(View itemView) {
            super(itemView);

            lblSiteTitulo = (TextView) itemView.findViewById(R.id.lblSiteTitulo);
            imgSite = (SimpleDraweeView) itemView.findViewById(R.id.imgSite);
            cardSite = (CardView) itemView.findViewById(R.id.cardSite);

        }

        @Override
        public void bindView(Post post) {

            if (post.getTipoAnimacao() == null) {

                this.lblSiteTitulo.setText(post.getInfoUrl().getTitulo());

                final ViewGroup.LayoutParams layoutParams = imgSite.getLayoutParams();

                if (post.getInfoUrl().getUrlFoto() != null) {
                    new PostService(imgSite.getContext()).imagemUrlSite(imgSite, post.getInfoUrl().getUrlFoto());
                }

                DisplayMetrics dm = imgSite.getContext().getResources().getDisplayMetrics();
                int larguraPadrao = 720;
                int alturaPadrao = 300;

                // For example, a screen 1920 px tall gives 1920*300/720 = 800 px.
                layoutParams.height = (dm.heightPixels * alturaPadrao) / larguraPadrao;
                imgSite.setLayoutParams(layoutParams);

            }

            super.bindView(post);

        }

    }

    /**
     * Views of an image post card, which the site and video holders reuse. The message text is
     * looked up by id lblPorcentagem, and the group label by id lblNomePessoa.
     */
    public static class PostHolder extends RecyclerView.ViewHolder {

        Post post;
        CardView cv;
        TextView lblMensagem;
        TextView lblUsuario;
        TextView lblData;
        TextView lblGrupo;
        TextView lblComentar;
        TextSwitcher lblGostei;
        TextSwitcher lblNaoGostei;
        ImageView imgGostei;
        ImageView imgNaoGostei;
        SimpleDraweeView imgAvatar;
        /**
         * Can be absent from a layout, in which case findViewById returns null; bindView checks
         * for that before using it.
         */
        SimpleDraweeView imgIcone;

        public PostHolder(View itemView) {
            super(itemView);

            cv = (CardView) itemView.findViewById(R.id.cv);
            lblMensagem = (TextView) itemView.findViewById(R.id.lblPorcentagem);
            lblUsuario = (TextView) itemView.findViewById(R.id.lblUsuario);
            lblData = (TextView) itemView.findViewById(R.id.lblData);
            lblGrupo = (TextView) itemView.findViewById(R.id.lblNomePessoa);
            lblComentar = (TextView) itemView.findViewById(R.id.lblComentar);
            lblGostei = (TextSwitcher) itemView.findViewById(R.id.lblGostei);
            lblNaoGostei = (TextSwitcher) itemView.findViewById(R.id.lblNaoGostei);

            imgGostei = (ImageView) itemView.findViewById(R.id.imgGostei);
            imgNaoGostei = (ImageView) itemView.findViewById(R.id.imgNaoGostei);
            imgAvatar = (SimpleDraweeView) itemView.findViewById(R.id.imgAvatar);
            imgIcone = (SimpleDraweeView) itemView.findViewById(R.id.imgIcone);

        }

        /**
         * Text fields are set only when their value is non-null, so a recycled card keeps its
         * earlier text for a null field. Counters and comment text are refreshed on every bind.
         * Images and button drawables are refreshed only on a full bind.
         */
        public void bindView(Post post) {
            this.post = post;

            Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");

            if (post.getMensagem() != null) {
                lblMensagem.setText(post.getMensagem());
                TextUtils.linkfy(this.lblMensagem);
            }

            if (post.getNomeUsuarioCriador() != null) {
                lblUsuario.setText(post.getNomeUsuarioCriador());
            }

            if (post.getDataCriacao() != null) {
                lblData.setText(TextUtils.formatarData(cv.getContext(), post.getDataCriacao()));
            }

            if (post.getPesoPositivo() != null) {
                lblGostei.setCurrentText(post.getPesoPositivo().toString());
            }

            if (post.getPesoNegativo() != null) {
                lblNaoGostei.setCurrentText(post.getPesoNegativo().toString());
            }

            if (post.getNomeGrupo() != null) {
                lblGrupo.setVisibility(View.VISIBLE);
                lblGrupo.setText(post.getNomeGrupo());
            } else {
                lblGrupo.setVisibility(View.GONE);
            }

            if (post.getTotalComentarios() != null && post.getTotalComentarios() > 0) {
                // The plural suffix is added only above one. Three comments give "3 " plus the
                // comentario text plus the s text, and one gives no suffix.
                lblComentar.setText(post.getTotalComentarios() + " " + cv.getContext().getText(R.string.comentario) + (post.getTotalComentarios() > 1 ? cv.getContext().getText(R.string.s) : ""));
            } else {
                lblComentar.setText(cv.getContext().getText(R.string.comentar));
            }

            // A null tipoAnimacao means a full bind. Otherwise the bind came from a like or
            // dislike tap and only touches the tapped button.
            if (post.getTipoAnimacao() == null) {

                new UsuarioService(cv.getContext()).mostrarAvatar(imgAvatar, post.getIdUsuarioCriador());

                if (imgIcone != null) {
                    if (post.getCorImagem() != null) {

                        imgIcone.setVisibility(View.VISIBLE);

                        ViewGroup.LayoutParams layoutParams = imgIcone.getLayoutParams();

                        if (post.getLarguraImagem() != null) {

                            DisplayMetrics dm = imgIcone.getContext().getResources().getDisplayMetrics();
                            // Keeps the image's aspect ratio at full screen width. For example, a
                            // 600x400 image on a 1080 px wide screen gets 400*1080/600 = 720 px.
                            // When the width is unknown, 600 px is used.
                            int altura = (post.getAlturaImagem() * dm.widthPixels) / post.getLarguraImagem();
                            layoutParams.height = altura;
                        } else {
                            layoutParams.height = 600;
                        }

                        imgIcone.setLayoutParams(layoutParams);

                        // The colour string has to be something Color.parseColor accepts, since it
                        // throws IllegalArgumentException otherwise.
                        imgIcone.setBackgroundColor(Color.parseColor(post.getCorImagem()));
                        new PostService(cv.getContext()).imagemPost(imgIcone, post.getId());

                        // A bitmap already held by the Post is set directly after the image
                        // request is made.
                        if (post.getBitmap() != null) {
                            imgIcone.setImageBitmap(post.getBitmap());
                        }

                    } else if (PurpleBag.getApplicationBag().getAttribute("telaGrupo") == null && post.getIdGrupo() != null) {

                        // The group image is shown only when "telaGrupo" is absent from the bag
                        // and the post has a group. Its height is screen height times 200/720, so
                        // 1440 px gives 400.
                        final ViewGroup.LayoutParams layoutParams = imgIcone.getLayoutParams();

                        DisplayMetrics dm = imgIcone.getContext().getResources().getDisplayMetrics();
                        int larguraPadrao = 720;
                        int alturaPadrao = 200;


                        layoutParams.height = (dm.heightPixels * alturaPadrao) / larguraPadrao;
                        imgIcone.setLayoutParams(layoutParams);

                        new GrupoService(cv.getContext()).imagemGrupo(imgIcone, post.getIdGrupo());

                    } else {
                        imgIcone.setVisibility(View.GONE);
                    }

                }

                // On a full bind the drawable reflects the stored state: the "_inv" variant when
                // the user's id is already in the list.
                if (post.getUsuariosPesoPositivoIds() != null && Arrays.asList(post.getUsuariosPesoPositivoIds().split(",")).indexOf(usuario.getId()) != -1) {
                    imgGostei.setBackgroundResource(R.drawable.animacao_curtir_inv);
                } else {
                    imgGostei.setBackgroundResource(R.drawable.animacao_curtir);
                }

                if (post.getUsuariosPesoNegativoIds() != null && Arrays.asList(post.getUsuariosPesoNegativoIds().split(",")).indexOf(usuario.getId()) != -1) {
                    imgNaoGostei.setBackgroundResource(R.drawable.animacao_descurtir_inv);
                } else {
                    imgNaoGostei.setBackgroundResource(R.drawable.animacao_descurtir);
                }

            } else {
                // Each case sets the drawable that a full bind shows for the state before the tap.
                // For example, MARCA_POSITIVO (just liked) sets animacao_curtir, which an unliked
                // card shows.
                switch (post.getTipoAnimacao()) {
                    case MARCA_POSITIVO:
                        imgGostei.setBackgroundResource(R.drawable.animacao_curtir);
                        break;
                    case DESMARCA_POSITIVO:
                        imgGostei.setBackgroundResource(R.drawable.animacao_curtir_inv);
                        break;
                    case MARCA_NEGATIVO:
                        imgNaoGostei.setBackgroundResource(R.drawable.animacao_descurtir);
                        break;
                    case DESMARCA_NEGATIVO:
                        imgNaoGostei.setBackgroundResource(R.drawable.animacao_descurtir_inv);
                        break;
                }

                // Clearing the kind makes the next bind of this post, such as after scrolling, a
                // full bind again.
                post.setTipoAnimacao(null);
            }

        }

        public Post getPost() {
            return post;
        }

    }

    /**
     * Greeting card: the text is the ola string, the current user's name up to its first space,
     * and a smiley, next to the user's avatar. It is filled only on a full bind.
     */
    public static class CabecalhoHolder extends RecyclerView.ViewHolder {

        TextView lblOla;
        SimpleDraweeView imgIcone;
        CardView cardCabe;

        public CabecalhoHolder(View itemView) {
            super(itemView);

            lblOla = (TextView) itemView.findViewById(R.id.lblOla);
            imgIcone = (SimpleDraweeView) itemView.findViewById(R.id.imgIcone);
            cardCabe = (CardView) itemView.findViewById(R.id.cardCabe);

        }


        public void bindView(Post post) {

            if (post.getTipoAnimacao() == null) {

                Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
                lblOla.setText(lblOla.getContext().getString(R.string.ola) + " " + usuario.getNome().split(" ")[0] + " =)");
                new UsuarioService(imgIcone.getContext()).mostrarAvatar(imgIcone, usuario.getId());

            }

        }

    }

    /**
     * The bag must hold a Grupo under "grupoAdapter" when this binds; its id picks the image. The
     * click handler reads the same key.
     */
    public static class CabecalhoGrupoHolder extends RecyclerView.ViewHolder {

        TextView lblOla;
        TextView lblNome;
        SimpleDraweeView imgIcone;
        CardView cardCabe;

        public CabecalhoGrupoHolder(View itemView) {
            super(itemView);

            lblOla = (TextView) itemView.findViewById(R.id.lblOla);
            lblNome = (TextView) itemView.findViewById(R.id.lblNome);
            imgIcone = (SimpleDraweeView) itemView.findViewById(R.id.imgIcone);
            cardCabe = (CardView) itemView.findViewById(R.id.cardCabe);
        }

        public void bindView(Post post) {

            if (post.getTipoAnimacao() == null) {

                Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");
                Grupo grupo = (Grupo) PurpleBag.getApplicationBag().getAttribute("grupoAdapter");

                lblOla.setText(lblOla.getContext().getString(R.string.ola) + " " + usuario.getNome().split(" ")[0] + " =)");
                lblNome.setText(lblNome.getContext().getString(R.string.escreva_algo_grupo));
                new GrupoService(imgIcone.getContext()).imagemGrupo(imgIcone, grupo.getId());
            }

        }

    }

    /**
     * Suggested person card with name, common-interest percentage and a follow button.
     */
    public static class PessoaHolder extends RecyclerView.ViewHolder {

        Post post;
        CardView cv;
        TextView lblNomePessoa;
        TextView lblPorcentagem;
        Button btnSeguir;
        SimpleDraweeView imgIcone;

        public PessoaHolder(View itemView) {
            super(itemView);

            cv = (CardView) itemView.findViewById(R.id.cv);
            lblNomePessoa = (TextView) itemView.findViewById(R.id.lblNomePessoa);
            lblPorcentagem = (TextView) itemView.findViewById(R.id.lblPorcentagem);
            btnSeguir = (Button) itemView.findViewById(R.id.btnSeguir);

            imgIcone = (SimpleDraweeView) itemView.findViewById(R.id.imgIcone);

        }

        public void bindView(Post post) {
            this.post = post;

            lblNomePessoa.setText(post.getPessoa().getNome());

            // For example, porcentagem 75 gives "75% " followed by the
            // porcentagem_interesses_comuns text.
            String porcMsg = post.getPessoa().getPorcentagem() + "% " + lblPorcentagem.getContext().getString(R.string.porcentagem_interesses_comuns);
            lblPorcentagem.setText(porcMsg);

            new UsuarioService(imgIcone.getContext()).mostrarAvatarGrande(imgIcone, post.getPessoa().getId());
            imgIcone.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams layoutParams = imgIcone.getLayoutParams();

            DisplayMetrics dm = imgIcone.getContext().getResources().getDisplayMetrics();

            // The height is set to the screen width in pixels.
            layoutParams.height = dm.widthPixels;
            imgIcone.setLayoutParams(layoutParams);

        }

        public Post getPost() {
            return post;
        }

    }

    /**
     * click is given by configurarCliquesPergunta in onCreateViewHolder and must be in place
     * before bindView, which uses it with no null check.
     */
    public class PerguntaHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private CardView cv;
        private TextView txtTitulo;
        private RecyclerView mRecyclerView;
        private ClickRespostaListener click;
        private RecyclerView.Adapter mAdapter;
        private RecyclerView.LayoutManager mLayoutManager;

        public PerguntaHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            this.cv = (CardView) itemView.findViewById(R.id.cv);
            this.txtTitulo = (TextView) cv.findViewById(R.id.txtTitutlo);
            this.mRecyclerView = (RecyclerView) cv.findViewById(R.id.recyclerPergunta);
            // setHasFixedSize tells the inner list that its size does not depend on its adapter's
            // contents.
            this.mRecyclerView.setHasFixedSize(true);

        }

        /**
         * Each bind builds a new RespostaAdapter and layout manager for the inner answers list.
         */
        public void bindView(Post post) {
            this.txtTitulo.setText(post.getPergunta().getTitulo());

            mAdapter = new RespostaAdapter(itemView.getContext(), post.getPergunta());

            LinearLayoutManager mLayoutManager = new CustomLinearLayout(itemView.getContext());
            mRecyclerView.setLayoutManager(mLayoutManager);

            mRecyclerView.setAdapter(mAdapter);

            // A recycled card takes the state of its new question: a single-choice question that
            // has an answer takes no more taps.
            mRecyclerView.removeOnItemTouchListener(click.getRecyclerItemClickListener());
            // Reset first, then recompute. The card is disabled when any answer is already
            // selected and the question is not flagged multiple choice. A null flag counts as
            // single choice, as in the click handler.
            click.setPerguntaDesativa(null);
            for (Resposta resposta : post.getPergunta().getRespostas()) {
                if (Boolean.TRUE.equals(resposta.getSelecionada()) && !Boolean.TRUE.equals(post.getPergunta().getFgMultiplaEscolha())) {
                    click.setPerguntaDesativa(true);
                }
            }
            // The touch listener was removed above. Adding it back only for open questions means
            // it is never attached twice.
            if (click.getPerguntaDesativa() == null) {
                mRecyclerView.addOnItemTouchListener(click.getRecyclerItemClickListener());
            }

            // Points the click listener at this question, so taps answer the card now shown and
            // not the one it was last bound to.
            click.setPost(post);

            mAdapter.notifyDataSetChanged();
        }

    }

    public void setCliquePostListener(CliquePostListener cliquePostListener) {
        this.cliquePostListener = cliquePostListener;
    }

    /**
     * Callbacks receive the tapped view and the adapter position read at click time.
     */
    public interface CliquePostListener {

        void cliqueUsuario(View view, int posicao);

        void cliqueDetalhe(View view, int posicao);

        void cliqueGrupo(View view, int posicao);

    }

}
