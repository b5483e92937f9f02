// Stand-in for com.github.ihsg.patternlocker.CellBean (the PatternLocker library): one cell of the
// 3x3 grid, its index (0..8, row by row), centre and radius in view pixels.
package com.github.ihsg.patternlocker;

public class CellBean {
    public final int id;
    public float x;
    public float y;
    public float radius;

    public CellBean(int id, float x, float y, float radius) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.radius = radius;
    }

    boolean contains(float px, float py) {
        float dx = px - x;
        float dy = py - y;
        return dx * dx + dy * dy <= radius * radius;
    }
}
