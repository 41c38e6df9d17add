/*
 * Orders InteressePeso by descending peso, comparing the second argument's weight to the first's.
 */
package com.cylatix.interesse;

import java.util.Comparator;

@SuppressWarnings({"unused"})
public class InteresseComparator implements Comparator<InteressePeso> {

    @Override
    public int compare(InteressePeso o1, InteressePeso o2) {
        return o2.getPeso().compareTo(o1.getPeso());
    }
}
