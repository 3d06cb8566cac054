/*
 * Stand-in for the AREditor library (com.chinalwb.are, a rich text editor no registry serves):
 * base of the tool items. An item is bound to a button of the host's toolbar; a click is reported
 * to the item's updater and then applies the item's style to the editor of the toolbar.
 */
package com.chinalwb.are.styles.toolitems;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.styles.ARE_Helper;
import com.chinalwb.are.styles.IARE_Style;
import com.chinalwb.are.styles.toolbar.IARE_Toolbar;

public abstract class ARE_ToolItem_Abstract implements IARE_ToolItem, IARE_Style {

    protected View view;
    private IARE_Toolbar toolbar;
    private IARE_ToolItem_Updater toolItemUpdater;
    private boolean checked;

    public interface ChoiceListener {
        void onChoice(int index);
    }

    /** Binds the item to its toolbar button (a null button leaves the item without one). */
    public ARE_ToolItem_Abstract bindView(View view) {
        this.view = view;
        if (view != null) {
            view.setOnClickListener(v -> {
                if (toolItemUpdater != null) {
                    toolItemUpdater.onItemClicked(v);
                }
                if (getEditText() != null) {
                    onToolClick(v);
                }
            });
        }
        return this;
    }

    /** The button was clicked: apply the item's style. */
    protected abstract void onToolClick(View view);

    /** Whether the item's style is set at the selection. */
    protected abstract boolean isStyleSet(AREditText editText);

    protected void updateChecked() {
        AREditText editText = getEditText();
        boolean now = editText != null && isStyleSet(editText);
        if (toolItemUpdater != null) {
            toolItemUpdater.onCheckStatusUpdate(now);
        } else {
            ARE_Helper.updateCheckStatus(this, now);
        }
    }

    /** Shows the choices of the item in a menu under its button. */
    protected void showChoices(View anchor, String[] names, ChoiceListener listener) {
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
        for (int i = 0; i < names.length; i++) {
            menu.getMenu().add(Menu.NONE, i, i, names[i]);
        }
        menu.setOnMenuItemClickListener(item -> {
            listener.onChoice(item.getItemId());
            updateChecked();
            return true;
        });
        menu.show();
    }

    @Override
    public IARE_Style getStyle() {
        return this;
    }

    @Override
    public void setToolbar(IARE_Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public IARE_Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void setToolItemUpdater(IARE_ToolItem_Updater toolItemUpdater) {
        this.toolItemUpdater = toolItemUpdater;
    }

    @Override
    public IARE_ToolItem_Updater getToolItemUpdater() {
        return toolItemUpdater;
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        updateChecked();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public ImageView getImageView() {
        return view instanceof ImageView ? (ImageView) view : null;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean getIsChecked() {
        return checked;
    }

    @Override
    public AREditText getEditText() {
        return toolbar == null ? null : toolbar.getEditText();
    }
}
