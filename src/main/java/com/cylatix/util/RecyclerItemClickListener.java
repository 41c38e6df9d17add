/*
 * Watches the touches that reach the RecyclerView before its children and lets a GestureDetector
 * decide whether the sequence is a single tap. On a tap it hands the item view under the finger
 * and its adapter position to the listener. It never claims the events, so scrolling and the
 * children's own clicks keep working.
 */
package com.cylatix.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a single tap on a list item: the item's view and its adapter position.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        // Returning true here makes the detector report true only on the up event of a single tap;
        // drags and long presses give false.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View item = view.findChildViewUnder(e.getX(), e.getY());
        // item is null when the touch lands between items or on empty space. Because of
        // short-circuiting, the detector sees events only while an item lies under the finger.
        if (item != null && listener != null && gestureDetector.onTouchEvent(e)) {
            int posicao = view.getChildAdapterPosition(item);
            // NO_POSITION comes back for an item that is being removed or has not been laid out
            // yet, so no click is reported for it.
            if (posicao != RecyclerView.NO_POSITION) {
                listener.onItemClick(item, posicao);
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
