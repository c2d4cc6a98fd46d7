/*
 * Mutable width and height pair for scale values, defaulting to 1x1. isEqualTo compares both
 * components exactly, and toString prints them as width "x" height, for example "2.0x3.0".
 */
package app.animation;

/**
 * Convenience class for passing width and height as one unit.
 */
public class ScaleXY {
    public float width;
    public float height;

    public ScaleXY(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 1.0 on both axes leaves sizes unchanged when used as a scale.
     */
    public ScaleXY() {
        this(1.0f, 1.0f);
    }

    /**
     * Exact float equality, so 0.1f + 0.2f need not match 0.3f.
     */
    public boolean isEqualTo(float width, float height) {
        return this.width == width && this.height == height;
    }

    @Override
    public String toString() {
        return getWidth() + "x" + getHeight();
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

}
