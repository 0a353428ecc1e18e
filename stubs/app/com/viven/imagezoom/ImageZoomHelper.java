/*
 * Stand-in for the image-zoom library com.viven.imagezoom, which no registry here serves. A view
 * marked zoomable is scaled while two fingers pinch on it, and put back when they lift.
 */
package com.viven.imagezoom;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class ImageZoomHelper {

    private static final Set<View> zoomableViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    private final Activity activity;
    private View zoomingView;
    private float startDistance;

    public ImageZoomHelper(Activity activity) {
        this.activity = activity;
    }

    public static void setViewZoomable(View view) {
        zoomableViews.add(view);
    }

    /**
     * Takes the activity's touch events first; returns true for the events of a pinch on a
     * zoomable view, which it uses up.
     */
    public boolean onDispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();

        if (zoomingView == null) {
            if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2) {
                zoomingView = findZoomableViewUnder(event);
                startDistance = distance(event);
            }
            return zoomingView != null;
        }

        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() >= 2 && startDistance > 0) {
            float scale = distance(event) / startDistance;
            zoomingView.setScaleX(scale);
            zoomingView.setScaleY(scale);
        } else if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            zoomingView.setScaleX(1f);
            zoomingView.setScaleY(1f);
            zoomingView = null;
        }
        return true;
    }

    private View findZoomableViewUnder(MotionEvent event) {
        for (View view : zoomableViews) {
            if (view.getRootView() != activity.getWindow().getDecorView() || !view.isShown()) {
                continue;
            }
            int[] location = new int[2];
            view.getLocationInWindow(location);
            boolean under = true;
            for (int i = 0; i < 2; i++) {
                float x = event.getX(i) - location[0];
                float y = event.getY(i) - location[1];
                under &= x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight();
            }
            if (under) {
                return view;
            }
        }
        return null;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
