/*
 * Shows a post's detail card followed by its comments in one RecyclerView, backed by a single list
 * that mixes Post and Comentario objects. getItemViewType maps each element's class to a
 * DetalheComentarioEnum id, onCreateViewHolder inflates the card layout for that id, and
 * onBindViewHolder casts the element to suit the holder it received. animateTo brings the list in
 * line with a new one through item-level remove, insert and move notifications. The holders pass
 * data to the next screen through application-wide PurpleBag attributes ("post",
 * "mostrarPositivos", "pessoa") that the started activity reads.
 */
package com.cylatix.comentario;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dalsatro.androidcrudutils.business.PurpleBag;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylatix.R;
import com.cylatix.pessoa.PessoaActivity;
import com.cylatix.post.ClickPostUsuario;
import com.cylatix.post.MudarPesoPostListener;
import com.cylatix.post.Post;
import com.cylatix.post.PostService;
import com.cylatix.post.TipoPostEnum;
import com.cylatix.post.VoltarPesoPostListener;
import com.cylatix.service.JsonContainer;
import com.cylatix.service.RestServiceListener;
import com.cylatix.usuario.Usuario;
import com.cylatix.usuario.UsuarioService;
import com.cylatix.util.ImagemInfo;
import com.cylatix.util.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DetalheComentarioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the caller's list itself, not a copy, so removeItem, addItem and moveItem also change
     * the list passed to the constructor or setLista.
     */
    private List<Object> lista;
    private Context context;

    public DetalheComentarioAdapter(Context context, List<Object> lista) {
        super();
        this.lista = lista;
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // create a new view
        RecyclerView.ViewHolder ph;
        // viewType is the id returned by getItemViewType, so DETALHE means the row holds a Post
        // and any other id means a Comentario.
        if (viewType == DetalheComentarioEnum.DETALHE.getId()) {
            View v = LayoutInflater.from(context)
                    .inflate(R.layout.card_detalhe_post, parent, false);
            ph = new DetalheHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_comentario, parent, false);
            ph = new ComentarioHolder(v);
        }
        return ph;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object obj = lista.get(position);
        // The holder type follows from getItemViewType, so a DetalheHolder always gets a Post. Any
        // element that is not a Post is cast to Comentario, which throws ClassCastException for
        // other types.
        if (holder instanceof DetalheHolder) {
            ((DetalheHolder) holder).bindView((Post) obj);
        } else {
            ((ComentarioHolder) holder).bindView((Comentario) obj);
        }
    }

    @Override
    public int getItemViewType(int position) {
        DetalheComentarioEnum tipo;
        // Only Post gets the detail card, and every other element is treated as a comment row.
        if (lista.get(position) instanceof Post) {
            tipo = DetalheComentarioEnum.DETALHE;
        } else {
            tipo = DetalheComentarioEnum.COMENTARIO;
        }
        return tipo.getId();
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return lista.size();
    }


    public List<Object> getLista() {
        return lista;
    }

    /**
     * Replaces the list without notifying the RecyclerView, so the caller has to trigger a refresh
     * afterwards.
     */
    public void setLista(List<Object> lista) {
        this.lista = lista;
    }


    /**
     * The element is removed before the notification so the RecyclerView sees the new size when it
     * animates.
     */
    public Object removeItem(int position) {
        Object model = lista.remove(position);
        notifyItemRemoved(position);
        return model;
    }


    public void addItem(int position, Object model) {
        lista.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        // After the removal, toPosition is an index into the shortened list, so the element ends
        // up exactly at toPosition in the final list.
        final Object model = lista.remove(fromPosition);
        lista.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Removals run first so additions and moves work on a list that has no stale items, and moves
     * run last to fix the order. Example: current [A,B,C], new [C,A,D]. Removals drop B to give
     * [A,C]. Additions insert D at 2 to give [A,C,D]. Moves shift A from 0 to 1 to give [C,A,D].
     */
    public void animateTo(List<Object> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<Object> newModels) {
        // Walks backwards so each removal shifts only indices that have already been checked.
        for (int i = lista.size() - 1; i >= 0; i--) {
            final Object model = lista.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Object> newModels) {
        // Inserts at the element's index in the new list. Membership uses equals, so elements that
        // are already present are left for the move pass.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Object model = newModels.get(i);
            if (!lista.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Object> newModels) {
        // Walks target positions from the end and looks up each element's current index fresh,
        // because every move shifts the elements in between.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Object model = newModels.get(toPosition);
            final int fromPosition = lista.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }



    /**
     * Binds the post card: author and date, message with tag links, like and dislike counts and
     * buttons, and either a link preview or the post image.
     */
    public static class DetalheHolder extends RecyclerView.ViewHolder {
        private TextView lblGostei, lblNaoGostei, lblMensagem;
        private ImageView imgGostei, imgNaoGostei;
        private SimpleDraweeView imgAvatar, imgIcone;
        private TextView lblUsuario, lblData;
        private TextView lblSiteTitulo;
        private SimpleDraweeView imgSite;
        private CardView cardSite;
        private TextView lblCurtidas, lblNaoCurtidas;
        private Post post;

        public DetalheHolder(View itemView) {
            super(itemView);

            lblMensagem = (TextView) itemView.findViewById(R.id.lblPorcentagem);

            lblUsuario = (TextView) itemView.findViewById(R.id.lblUsuario);
            lblData = (TextView) itemView.findViewById(R.id.lblData);

            lblGostei = (TextView) itemView.findViewById(R.id.lblGostei);
            lblNaoGostei = (TextView) itemView.findViewById(R.id.lblNaoGostei);
            imgGostei = (ImageView) itemView.findViewById(R.id.imgGostei);
            imgNaoGostei = (ImageView) itemView.findViewById(R.id.imgNaoGostei);

            imgAvatar = (SimpleDraweeView) itemView.findViewById(R.id.imgAvatar);
            imgIcone = (SimpleDraweeView) itemView.findViewById(R.id.imgIcone);

            lblSiteTitulo = (TextView) itemView.findViewById(R.id.lblSiteTitulo);
            imgSite = (SimpleDraweeView) itemView.findViewById(R.id.imgSite);
            cardSite = (CardView) itemView.findViewById(R.id.cardSite);

            lblCurtidas = (TextView) itemView.findViewById(R.id.lblCurtidas);
            lblNaoCurtidas = (TextView) itemView.findViewById(R.id.lblNaoCurtidas);
        }

        public void bindView(final Post post) {
            this.post = post;

            lblUsuario.setText(post.getNomeUsuarioCriador());
            lblData.setText(TextUtils.formatarData(lblData.getContext(), post.getDataCriacao()));

            // The logged-in user stored in PurpleBag under "usuario". Its id is needed whenever a
            // vote id list is non-null.
            Usuario usuario = (Usuario) PurpleBag.getApplicationBag().getAttribute("usuario");

            new UsuarioService(imgAvatar.getContext()).mostrarAvatar(imgAvatar, post.getIdUsuarioCriador());

            if (post.getMensagem() != null) {
                // Matches '!' followed by the tag, up to a space or another '!'. On "!musica boa"
                // the match is "!musica".
                Pattern hashtagPattern = Pattern.compile("!([^ !])+");
                // The text has to be set before Linkify, because addLinks scans the text currently
                // in the view.
                lblMensagem.setText(post.getMensagem());
                Linkify.TransformFilter filter = new Linkify.TransformFilter() {

                    public String transformUrl(final Matcher match, String url) {
                        // Returns the whole match, including the leading '!', so the link becomes
                        // the scheme below followed by, for example, "!musica".
                        return match.group();
                    }
                };

                Linkify.addLinks(lblMensagem, hashtagPattern, "com.cylatix.interesse.interesseactivity://", null, filter);
            }

            lblGostei.setText(post.getPesoPositivo().toString());
            lblNaoGostei.setText(post.getPesoNegativo().toString());

            // Vote lists arrive as comma-separated strings of user ids. split(",") turns "12,7"
            // into ["12","7"], and that list is searched for the current user's id.
            if ((post.getUsuariosPesoPositivoIds() != null && Arrays.asList(post.getUsuariosPesoPositivoIds().split(",")).indexOf(usuario.getId()) != -1) ||
                    (post.getUsuariosPesoNegativoIds() != null && Arrays.asList(post.getUsuariosPesoNegativoIds().split(",")).indexOf(usuario.getId()) != -1)) {

                // The positive list is checked first, so a user found in both lists is shown as
                // liking. Only the chosen button keeps a listener, a VoltarPesoPostListener with
                // the same sign, and the other button's listener is cleared.
                if (post.getUsuariosPesoPositivoIds() != null && Arrays.asList(post.getUsuariosPesoPositivoIds().split(",")).indexOf(usuario.getId()) != -1) {
                    imgGostei.setBackgroundResource(R.drawable.img_curtir_selecionado);
                    imgGostei.setOnClickListener(new VoltarPesoPostListener(1, post, imgGostei, imgNaoGostei, lblGostei, lblNaoGostei));
                    imgNaoGostei.setOnClickListener(null);
                } else if (post.getUsuariosPesoNegativoIds() != null && Arrays.asList(post.getUsuariosPesoNegativoIds().split(",")).indexOf(usuario.getId()) != -1) {
                    imgNaoGostei.setBackgroundResource(R.drawable.img_descurtir_selecionado);
                    imgGostei.setOnClickListener(null);
                    imgNaoGostei.setOnClickListener(new VoltarPesoPostListener(-1, post, imgGostei, imgNaoGostei, lblGostei, lblNaoGostei));
                }
            } else {
                // With no vote from this user, both buttons get a MudarPesoPostListener, +1 for
                // like and -1 for dislike, and show their unselected drawables.
                imgGostei.setOnClickListener(new MudarPesoPostListener(1, post, imgGostei, imgNaoGostei, lblGostei, lblNaoGostei));
                imgNaoGostei.setOnClickListener(new MudarPesoPostListener(-1, post, imgGostei, imgNaoGostei, lblGostei, lblNaoGostei));
                imgGostei.setBackgroundResource(R.drawable.animacao_curtir);
                imgNaoGostei.setBackgroundResource(R.drawable.animacao_descurtir);
            }

            // Tapping the name, the date or the avatar opens the author through ClickPostUsuario.
            lblUsuario.setOnClickListener(new ClickPostUsuario(post));
            lblData.setOnClickListener(new ClickPostUsuario(post));
            imgAvatar.setOnClickListener(new ClickPostUsuario(post));

            // SITE and VIDEO posts show the link preview card. Otherwise a post with an image
            // colour shows the image.
            if (post.getTipoPost() != null && (post.getTipoPost().equals(TipoPostEnum.SITE) || post.getTipoPost().equals(TipoPostEnum.VIDEO))) {
                cardSite.setVisibility(View.VISIBLE);
                lblSiteTitulo.setText(post.getInfoUrl().getTitulo());
                ViewGroup.LayoutParams layoutParams = imgSite.getLayoutParams();

                new PostService(imgSite.getContext()).imagemUrlSite(imgSite, post.getInfoUrl().getUrlFoto());
                DisplayMetrics dm = imgSite.getContext().getResources().getDisplayMetrics();
                int larguraPadrao = 720;
                int alturaPadrao = 300;

                // The preview height is screen height times 300/720. The multiplication comes
                // before the integer division, so a 1280 px screen gives 1280*300/720 = 533 px.
                layoutParams.height = dm.heightPixels * alturaPadrao / larguraPadrao;

                imgSite.setLayoutParams(layoutParams);

                cardSite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the post's URL with ACTION_VIEW, leaving the choice of app to the
                        // system.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(post.getInfoUrl().getUrl()));
                        cardSite.getContext().startActivity(browserIntent);
                    }
                });

            } else if (post.getCorImagem() != null) {
                // INVISIBLE, unlike GONE, keeps the card in the layout, so the height set for it
                // in the callback below still takes up space.
                cardSite.setVisibility(View.INVISIBLE);

                // The image size arrives asynchronously. The callback fits the image to the screen
                // width while keeping its aspect ratio, capped at half the screen height. Example:
                // screen 1080x1920 and image 800 wide by 1200 high give 1080*1200/800 = 1620. That
                // is over 960, so the height becomes 960 and the width 960*800/1200 = 640. A zero
                // width or height from the service would make this integer division throw.
                new PostService(imgIcone.getContext()).imagemInfo(post.getId(), new RestServiceListener<ImagemInfo>() {
                    @Override
                    public void processCallback(JsonContainer resultado, ImagemInfo imagemInfo) {
                        DisplayMetrics dm = imgIcone.getContext().getResources().getDisplayMetrics();

                        int larguraTela = dm.widthPixels;
                        int alturaTela = larguraTela * imagemInfo.getAltura() / imagemInfo.getLargura();

                        int alturaMaxima = (dm.heightPixels * 50 / 100);
                        if (alturaTela > alturaMaxima) {
                            alturaTela = alturaMaxima;
                            larguraTela = alturaTela * imagemInfo.getLargura() / imagemInfo.getAltura();
                        }

                        ViewGroup.LayoutParams layoutParams = imgIcone.getLayoutParams();
                        layoutParams.height = alturaTela;
                        layoutParams.width = larguraTela;
                        imgIcone.setLayoutParams(layoutParams);

                        ViewGroup.LayoutParams layoutParamsSite = cardSite.getLayoutParams();
                        layoutParamsSite.height = alturaTela;
                        cardSite.setLayoutParams(layoutParamsSite);
                    }
                });

                new PostService(imgIcone.getContext()).imagemPost(imgIcone, post.getId());

                // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
                // When the post already carries a bitmap, that bitmap is set directly.
                imgIcone.setBackgroundColor(Color.parseColor(post.getCorImagem()));
                if (post.getBitmap() != null) {
                    imgIcone.setImageBitmap(post.getBitmap());
                }
            }

            // Count labels open the voter list only when the count is above zero. The post and the
            // true flag are stored in PurpleBag right before PostPesoActivity starts, which reads
            // them and clears them.
            if (post.getPesoPositivo() > 0) {
                lblCurtidas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (post.getPesoPositivo() != null || !post.getPesoPositivo().equals("")) {
                            PurpleBag.getApplicationBag().setAttribute("post", post);
                            PurpleBag.getApplicationBag().setAttribute("mostrarPositivos", true);
                            lblCurtidas.getContext().startActivity(new Intent(lblCurtidas.getContext(), PostPesoActivity.class));
                        }
                    }
                });

                lblGostei.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (post.getPesoPositivo() != null || !post.getPesoPositivo().equals("")) {
                            PurpleBag.getApplicationBag().setAttribute("post", post);
                            PurpleBag.getApplicationBag().setAttribute("mostrarPositivos", true);
                            lblGostei.getContext().startActivity(new Intent(lblGostei.getContext(), PostPesoActivity.class));
                        }
                    }
                });
            }

            // Same as the positive case, but with mostrarPositivos false, so PostPesoActivity
            // loads the negative list.
            if (post.getPesoNegativo() > 0) {
                lblNaoCurtidas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (post.getPesoNegativo() != null || !post.getPesoNegativo().equals("")) {
                            PurpleBag.getApplicationBag().setAttribute("post", post);
                            PurpleBag.getApplicationBag().setAttribute("mostrarPositivos", false);
                            lblNaoCurtidas.getContext().startActivity(new Intent(lblNaoCurtidas.getContext(), PostPesoActivity.class));
                        }
                    }
                });

                lblNaoGostei.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (post.getPesoNegativo() != null || !post.getPesoNegativo().equals("")) {
                            PurpleBag.getApplicationBag().setAttribute("post", post);
                            PurpleBag.getApplicationBag().setAttribute("mostrarPositivos", false);
                            lblNaoGostei.getContext().startActivity(new Intent(lblNaoGostei.getContext(), PostPesoActivity.class));
                        }
                    }
                });
            }
        }
    }

    /**
     * Binds a comment row: message with web links, author name and avatar, and a tap that opens
     * the author's profile.
     */
    public static class ComentarioHolder extends RecyclerView.ViewHolder {
        private CardView cv;
        private TextView lblNome, lblPessoa;
        private SimpleDraweeView imgIcone;
        private Comentario comentario;

        public ComentarioHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cv);
            lblNome = (TextView) itemView.findViewById(R.id.lblNome);
            lblPessoa = (TextView) itemView.findViewById(R.id.lblPessoa);
            imgIcone = (SimpleDraweeView) itemView.findViewById(R.id.imgIcone);
        }

        public void bindView(final Comentario comentario) {
            this.comentario = comentario;

            if (comentario.getMensagem() != null) {
                lblNome.setText(comentario.getMensagem());

                Pattern hashtagPatternWeb = Pattern.compile("http([^ ])+");
                Linkify.TransformFilter filterWeb = new Linkify.TransformFilter() {

                    public String transformUrl(final Matcher match, String url) {
                        return match.group();
                    }
                };

                Linkify.addLinks(lblNome, hashtagPatternWeb, "", null, filterWeb);
            }

            if (comentario.getNomeUsuarioCriador() != null) {
                lblPessoa.setText(comentario.getNomeUsuarioCriador());
            }

            new UsuarioService(cv.getContext()).mostrarAvatar(imgIcone, comentario.getIdUsuarioCriador());
            // Builds a Usuario that has only an id and a name, taken from the comment, and passes
            // it to PessoaActivity as "pessoa".
            cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Usuario usuario = new Usuario();
                    usuario.setId(comentario.getIdUsuarioCriador());
                    usuario.setNome(comentario.getNomeUsuarioCriador());

                    PurpleBag.getApplicationBag().setAttribute("pessoa", usuario);
                    cv.getContext().startActivity(new Intent(cv.getContext(), PessoaActivity.class));
                }
            });
        }
    }
}
