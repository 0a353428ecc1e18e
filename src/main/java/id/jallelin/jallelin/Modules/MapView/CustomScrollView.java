/*
 * Makes a ScrollView that never intercepts touches from its children, so they get move gestures,
 * while it still scrolls itself through the touches it feeds to its own handler.
 */
package id.jallelin.jallelin.Modules.MapView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView  extends ScrollView {
    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Every branch returns false, so no gesture is taken from a child. DOWN and CANCEL are still
     * passed to the ScrollView's own touch handling so that its scroll state starts and resets
     * with each gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                return false;
            case MotionEvent.ACTION_CANCEL:
                super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_UP:
                return false;
            default:
                break;
        }
        return false;
    }

    /**
     * Returns true for every event, so each event that reaches this view is consumed here after
     * normal scrolling has handled it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        super.onTouchEvent(me);
        return true;
    }
}
