/*
 * Lets a finger drag a view. On ACTION_DOWN it records the offset between the view's position and
 * the touch in screen coordinates. Each ACTION_MOVE then places the view at the touch plus that
 * offset, so the view moves exactly as far as the finger does.
 */
package dalnotro.twinsphotofinder.listener;

import android.view.MotionEvent;
import android.view.View;

/** Drags the touched view: it keeps the offset between the finger and its corner. */
public class FaceTouchListener implements View.OnTouchListener {
    private float offsetX;
    private float offsetY;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because view-local ones would shift as the view
                // itself moves under the finger.
                offsetX = view.getX() - event.getRawX();
                offsetY = view.getY() - event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                view.setX(event.getRawX() + offsetX);
                view.setY(event.getRawY() + offsetY);
                break;
        }
        // Returning true claims the whole gesture, so later MOVE events reach this listener and
        // the view's own touch handling never runs.
        return true;
    }
}
