/*
 * Immutable description of one segment, holding optional label text and an optional drawable
 * resource id, with a flag saying whether a drawable was supplied.
 */
package com.zaldania.aeryonconnect.views;

public class Segment {

    public final String text;
    public final int drawableResId;

    /**
     * Set true by both constructors that take a resource id, even when that id is 0.
     */
    public final boolean hasDrawable;

    public Segment(int drawableResId) {
        this.text = null;
        this.drawableResId = drawableResId;
        this.hasDrawable = true;
    }

    /**
     * Text-only segment: the id stays 0 and the flag is false, so no button drawable is applied.
     */
    public Segment(String text) {
        this.text = text;
        this.drawableResId = 0;
        this.hasDrawable = false;
    }

    public Segment(String text, int drawableResId) {
        this.text = text;
        this.drawableResId = drawableResId;
        this.hasDrawable = true;
    }

    public String getText() {
        return this.text;
    }

    public int getDrawableResId() {
        return drawableResId;
    }

    public boolean hasDrawable() {
        return hasDrawable;
    }
}
