/*
 * Holds a single selected flag with a getter and a setter; it is false until set.
 */
package com.pririto.custom.model;

/**
 * Selection state of a cart entry, kept on the client while the cart screen is shown.
 */
public class BaseState {
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
