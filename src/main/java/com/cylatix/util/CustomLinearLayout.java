package com.cylatix.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical LinearLayoutManager that measures its items, so that a list nested in a card or a
 * scrolling screen takes the height of its items.
 */
public class CustomLinearLayout extends LinearLayoutManager {

    public CustomLinearLayout(Context context) {
        super(context, VERTICAL, false);
        setAutoMeasureEnabled(true);
    }
}
