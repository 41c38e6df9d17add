/*
 * Jackson-mapped model of a group, used by GrupoAdapter to fill group and suggestion cards. It
 * defines neither equals nor hashCode, so list lookups such as contains and indexOf compare
 * instances by reference.
 */
package com.cylatix.grupo;

import android.graphics.Bitmap;

import com.cylatix.interesse.InteressePeso;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * JSON fields with no matching property are skipped, so the server may send extra fields without
 * breaking the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Grupo
{
    private String id;

    private String nome;

    private List<InteressePeso> interesses;

    private String descricao;

    private String idUsuarioCriador;

    private String nomeUsuarioCriador;

    private String dados;

    /**
     * GrupoAdapter passes this to Color.parseColor, which needs a string such as "#FF0000" or a
     * named color and throws otherwise.
     */
    private String corImagem;

    /**
     * Kept as received; nothing in this class parses it into a date.
     */
    private String dataCricaoStr;

    private String idUsuarioLider;

    private String nomeUsuarioLider;

    private String idChat;

    /**
     * Kept only in memory: Jackson neither reads nor writes it. When set, GrupoAdapter shows it in
     * place of the image loaded for the card.
     */
    @JsonIgnore
    private Bitmap bitmap;

    /**
     * Boxed, so it can be null. GrupoAdapter treats null the same as false and shows a plain group
     * card.
     */
    private Boolean fgSugestao;

    /**
     * Boxed, so it stays null when the JSON has no value for it.
     */
    private Integer totalParticipantes;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getNome()
    {
        return nome;
    }

    public void setNome(String nome)
    {
        this.nome = nome;
    }

    public List<InteressePeso> getInteresses()
    {
        return interesses;
    }

    public void setInteresses(List<InteressePeso> interesses)
    {
        this.interesses = interesses;
    }

    public String getDescricao()
    {
        return descricao;
    }

    public void setDescricao(String descricao)
    {
        this.descricao = descricao;
    }

    public String getIdUsuarioCriador()
    {
        return idUsuarioCriador;
    }

    public void setIdUsuarioCriador(String idUsuarioCriador)
    {
        this.idUsuarioCriador = idUsuarioCriador;
    }

    public String getNomeUsuarioCriador()
    {
        return nomeUsuarioCriador;
    }

    public void setNomeUsuarioCriador(String nomeUsuarioCriador)
    {
        this.nomeUsuarioCriador = nomeUsuarioCriador;
    }

    public String getDados()
    {
        return dados;
    }

    public void setDados(String dados)
    {
        this.dados = dados;
    }

    public String getCorImagem()
    {
        return corImagem;
    }

    public void setCorImagem(String corImagem)
    {
        this.corImagem = corImagem;
    }

    public String getDataCricaoStr()
    {
        return dataCricaoStr;
    }

    public void setDataCricaoStr(String dataCricaoStr)
    {
        this.dataCricaoStr = dataCricaoStr;
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    public Boolean getFgSugestao()
    {
        return fgSugestao;
    }

    public void setFgSugestao(Boolean fgSugestao)
    {
        this.fgSugestao = fgSugestao;
    }

    public Integer getTotalParticipantes()
    {
        return totalParticipantes;
    }

    public void setTotalParticipantes(Integer totalParticipantes)
    {
        this.totalParticipantes = totalParticipantes;
    }

    public String getIdUsuarioLider()
    {
        return idUsuarioLider;
    }

    public void setIdUsuarioLider(String idUsuarioLider)
    {
        this.idUsuarioLider = idUsuarioLider;
    }

    public String getNomeUsuarioLider()
    {
        return nomeUsuarioLider;
    }

    public void setNomeUsuarioLider(String nomeUsuarioLider)
    {
        this.nomeUsuarioLider = nomeUsuarioLider;
    }

    public String getIdChat()
    {
        return idChat;
    }

    public void setIdChat(String idChat)
    {
        this.idChat = idChat;
    }
}
