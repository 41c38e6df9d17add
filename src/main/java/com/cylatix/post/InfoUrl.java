package com.cylatix.post;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Preview of a link in a post: the address, the page title, its first image and, for a YouTube
 * link, the video code.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class InfoUrl {

    private String url;
    private String titulo;
    private String urlFoto;
    private String youtubeCode;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getUrlFoto() {
        return urlFoto;
    }

    public void setUrlFoto(String urlFoto) {
        this.urlFoto = urlFoto;
    }

    public String getYoutubeCode() {
        return youtubeCode;
    }

    public void setYoutubeCode(String youtubeCode) {
        this.youtubeCode = youtubeCode;
    }
}
