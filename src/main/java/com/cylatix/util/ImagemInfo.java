/*
 * Holds two nullable Integer sizes read from JSON; the annotation makes Jackson skip fields this
 * class lacks instead of failing.
 */
package com.cylatix.util;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Size of a post's image in pixels.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ImagemInfo {

    private Integer altura;
    private Integer largura;

    public Integer getAltura() {
        return altura;
    }

    public void setAltura(Integer altura) {
        this.altura = altura;
    }

    public Integer getLargura() {
        return largura;
    }

    public void setLargura(Integer largura) {
        this.largura = largura;
    }
}
