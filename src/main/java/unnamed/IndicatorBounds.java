/*
 * Ties a renderer and a rectangle, both fixed at construction, to a position and value that the
 * setters may update later.
 */
package unnamed;

import android.graphics.RectF;

public class IndicatorBounds {
    /**
     * Stored as passed, not copied, so later edits to the caller's RectF show here.
     */
    public final RectF rect;
    public float posX;
    public float posY;
    public final IndicatorRenderer renderer;
    public float value;


    public IndicatorBounds(IndicatorRenderer renderer, RectF rect, float posX, float posY, float value) {
        this.renderer = renderer;
        this.rect = rect;
        this.posX = posX;
        this.posY = posY;
        this.value = value;
    }

    public IndicatorRenderer getRenderer() {
        return this.renderer;
    }

    public float getValue() {
        return this.value;
    }

    public RectF getRect() {
        return this.rect;
    }

    public float getPosX() {
        return this.posX;
    }

    public void setValue(float value) {
        this.value = value;
    }

    /**
     * Both coordinates change together. Only the x coordinate has a getter.
     */
    public void setPosition(float posX, float posY) {
        this.posX = posX;
        this.posY = posY;
    }
}
