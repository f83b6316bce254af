package com.evrorex.womensareephotosuit.model;

/**
 * One saree frame of the grid: its drawable and the adapter's view type.
 */
public class SuitItem {
    /**
     * Both fields are set only in the constructor, and nothing here changes them.
     */
    private int image;
    private int viewType;

    public SuitItem(int image, int viewType) {
        this.image = image;
        this.viewType = viewType;
    }

    public int getImage() {
        return image;
    }

    public int getViewType() {
        return viewType;
    }
}
