/*
 * Holds a trap's size, the hole's motion and animation state, and its top and bottom rectangles.
 */
package com.lanvovo;

import com.elrador.NTUtils.Rectangle;

public class Trap {

    public enum TrapState {
        APPEARING,
        DISAPPEARING,
        READY
    }

    public float halfWidth;
    private float width;
    public float halfHoleHeight;
    private float holeHeight;
    public float holeSpeed;
    public float holeRadius;
    public float holeMaxRadius;
    public float holeMinRadius;
    public boolean holeMoveUp;

    public float angle;
    public float animationPercent;
    public TrapState state;

    public Rectangle top, bottom;
    public SETimer animationTimer = null;
    public SETimer waitingTimer = null;

    public float holeHeight(){ return holeHeight; }

    /**
     * Width and hole height are set only through their setters, which keep each half in step:
     * setHoleHeight(120) makes halfHoleHeight 60.
     */
    public void setHoleHeight( float holeHeight ){
        this.holeHeight = holeHeight;
        halfHoleHeight = holeHeight / 2;
    }

    public void setWidth( float width ){
        this.width = width;
        halfWidth = width / 2;
    }

    public float width(){ return width; }

}
