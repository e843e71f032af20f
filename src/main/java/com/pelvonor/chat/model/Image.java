package com.pelvonor.chat.model;

/**
 * A local image file offered as a choice, and whether it is the chosen one.
 */
public class Image {
    private String filename;
    private boolean selected;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
