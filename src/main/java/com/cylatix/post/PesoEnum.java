/*
 * Pairs each of its two constants with a signed weight, 1 or -1, read through getPeso.
 */
package com.cylatix.post;

public enum PesoEnum {

    POSITIVO(1),
    NEGATIVO(-1);

    private int peso;

    private PesoEnum(int peso) {
        this.peso = peso;
    }

    public int getPeso() {
        return peso;
    }

}
