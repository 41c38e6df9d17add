/*
 * Holds one post as a plain bean that Jackson maps to and from JSON, with a getter and setter per
 * field and no logic. ignoreUnknown lets JSON carrying properties this class lacks still be read
 * instead of failing. The photo bitmap and the animation type are marked @JsonIgnore, so Jackson
 * skips them and they live only on the in-memory object. Counters, sizes and flags use boxed
 * types, so each stays null until set. NovoPostActivity fills a new instance field by field before
 * handing it to PostService.
 */
package com.cylatix.post;

import android.graphics.Bitmap;

import com.cylatix.pergunta.Pergunta;
import com.cylatix.pessoa.Pessoa;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Post {

    private String id, interesses, dados;
    /**
     * NovoPostActivity sets corImagem to "#ffffff" only when it attaches a bitmap.
     */
    private String idUsuarioCriador, mensagem, corImagem;
    /**
     * Null until set; NovoPostActivity starts both at 0 for a new post.
     */
    private Long pesoPositivo, pesoNegativo;
    private String nomeUsuarioCriador;
    /**
     * The bitmap travels outside the JSON: NovoPostActivity passes it to salvarPost as a separate
     * argument.
     */
    @JsonIgnore
    private Bitmap bitmap;
    private Pergunta pergunta;
    private String idGrupo, nomeGrupo;
    private String usuariosPesoPositivoIds, usuariosPesoNegativoIds;
    private Integer totalComentarios;
    /**
     * NovoPostActivity fills this from the device clock when the post is built.
     */
    private Date dataCriacao;
    @JsonIgnore
    private TipoAnimacaoEnum tipoAnimacao;
    private Integer alturaImagem, larguraImagem;
    /**
     * NovoPostActivity sets VIDEO or SITE only when a link preview is attached and leaves it null
     * otherwise.
     */
    private TipoPostEnum tipoPost;
    private InfoUrl infoUrl;
    /**
     * Boxed, so it can be null. NovoPostActivity sets true when there is no group id and false
     * otherwise.
     */
    private Boolean fgPrivado;
    private Pessoa pessoa;
    private String porcentagem;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdUsuarioCriador() {
        return idUsuarioCriador;
    }

    public void setIdUsuarioCriador(String idUsuarioCriador) {
        this.idUsuarioCriador = idUsuarioCriador;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public String getCorImagem() {
        return corImagem;
    }

    public void setCorImagem(String corImagem) {
        this.corImagem = corImagem;
    }

    public String getInteresses() {
        return interesses;
    }

    public void setInteresses(String interesses) {
        this.interesses = interesses;
    }

    public String getDados() {
        return dados;
    }

    public void setDados(String dados) {
        this.dados = dados;
    }

    public Long getPesoPositivo() {
        return pesoPositivo;
    }

    public void setPesoPositivo(Long pesoPositivo) {
        this.pesoPositivo = pesoPositivo;
    }

    public Long getPesoNegativo() {
        return pesoNegativo;
    }

    public void setPesoNegativo(Long pesoNegativo) {
        this.pesoNegativo = pesoNegativo;
    }

    public String getNomeUsuarioCriador() {
        return nomeUsuarioCriador;
    }

    public void setNomeUsuarioCriador(String nomeUsuarioCriador) {
        this.nomeUsuarioCriador = nomeUsuarioCriador;
    }

    public Pergunta getPergunta() {
        return pergunta;
    }

    public void setPergunta(Pergunta pergunta) {
        this.pergunta = pergunta;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getIdGrupo() {
        return idGrupo;
    }

    public void setIdGrupo(String idGrupo) {
        this.idGrupo = idGrupo;
    }

    public String getNomeGrupo() {
        return nomeGrupo;
    }

    public void setNomeGrupo(String nomeGrupo) {
        this.nomeGrupo = nomeGrupo;
    }

    public String getUsuariosPesoPositivoIds() {
        return usuariosPesoPositivoIds;
    }

    public void setUsuariosPesoPositivoIds(String usuariosPesoPositivoIds) {
        this.usuariosPesoPositivoIds = usuariosPesoPositivoIds;
    }

    public String getUsuariosPesoNegativoIds() {
        return usuariosPesoNegativoIds;
    }

    public void setUsuariosPesoNegativoIds(String usuariosPesoNegativoIds) {
        this.usuariosPesoNegativoIds = usuariosPesoNegativoIds;
    }

    /**
     * Null until set, so unboxing it into an int throws NullPointerException.
     */
    public Integer getTotalComentarios() {
        return totalComentarios;
    }

    public void setTotalComentarios(Integer totalComentarios) {
        this.totalComentarios = totalComentarios;
    }

    public Date getDataCriacao() {
        return dataCriacao;
    }

    public void setDataCriacao(Date dataCriacao) {
        this.dataCriacao = dataCriacao;
    }

    public TipoAnimacaoEnum getTipoAnimacao() {
        return tipoAnimacao;
    }

    public void setTipoAnimacao(TipoAnimacaoEnum tipoAnimacao) {
        this.tipoAnimacao = tipoAnimacao;
    }

    public Integer getAlturaImagem() {
        return alturaImagem;
    }

    public void setAlturaImagem(Integer alturaImagem) {
        this.alturaImagem = alturaImagem;
    }

    public Integer getLarguraImagem() {
        return larguraImagem;
    }

    public void setLarguraImagem(Integer larguraImagem) {
        this.larguraImagem = larguraImagem;
    }

    /**
     * Unboxing a null result into a boolean throws NullPointerException.
     */
    public Boolean getFgPrivado() {
        return fgPrivado;
    }

    public void setFgPrivado(Boolean fgPrivado) {
        this.fgPrivado = fgPrivado;
    }

    public TipoPostEnum getTipoPost() {
        return tipoPost;
    }

    public void setTipoPost(TipoPostEnum tipoPost) {
        this.tipoPost = tipoPost;
    }

    public InfoUrl getInfoUrl() {
        return infoUrl;
    }

    public void setInfoUrl(InfoUrl infoUrl) {
        this.infoUrl = infoUrl;
    }

    public Pessoa getPessoa() {
        return pessoa;
    }

    public void setPessoa(Pessoa pessoa) {
        this.pessoa = pessoa;
    }

    public String getPorcentagem() {
        return porcentagem;
    }

    /**
     * Stored as given, with no parsing or range check.
     */
    public void setPorcentagem(String porcentagem) {
        this.porcentagem = porcentagem;
    }

}
