/*
 * Classifies each touch gesture as horizontal or vertical and locks that choice until the next
 * down or up. On down it records the start point and clears the state. The first move beyond the
 * slop along the larger axis picks the direction. onTouchEvent returns true only while the locked
 * direction is horizontal.
 */
package unnamed;

import android.view.MotionEvent;

public class ScrollDetector {
    public float startX;
    public float startY;
    /**
     * 0 means undecided, 1 vertical (dy won) and 2 horizontal (dx won).
     */
    public int direction;
    public boolean enabled;
    public int slop;
    public boolean locked;

    public ScrollDetector(Callback callback) {
        this.direction = 0;
        this.enabled = true;
        // Movement must exceed 20, in the units of the x and y passed in, along the dominant axis
        // before a direction is chosen.
        this.slop = 20;
        this.locked = false;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public boolean onTouchEvent(MotionEvent event, float x, float y) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.startX = x;
                this.startY = y;
                this.direction = 0;
                this.locked = false;
                break;
            case MotionEvent.ACTION_UP:
                this.direction = 0;
                this.locked = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - this.startX);
                float dy = Math.abs(y - this.startY);
                // Starting at (100,100) and moving to (130,110) gives dx 30 > dy 10 and 30 > 20,
                // so the gesture becomes horizontal. From then on, locked keeps this branch true
                // and the break skips the vertical test.
                if(this.direction != 1 && (this.locked || dx > dy && dx > (float)this.slop)) {
                    this.direction = 2;
                    this.locked = true;

                    break;
                }

                // When dx equals dy neither test passes, and the gesture stays undecided.
                if(this.direction != 2 && (this.locked || dx < dy && dy > (float)this.slop)) {
                    this.direction = 1;
                    this.locked = true;
                }
        }

        return this.direction == 2;
    }

    public interface Callback {
    }
}
