/*
 * Stand-in for the option picker library's builder (a wheel picker no registry here serves):
 * collects the select listener and the number of rows shown, and builds an OptionDialog.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public class OptionDialogBuilder {
    private final Context context;
    private final OnOptionSelectListener listener;
    private int visibleItems = 5;

    public OptionDialogBuilder(Context context, OnOptionSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionDialogBuilder setVisibleItems(int count) {
        this.visibleItems = count;
        return this;
    }

    public <T> OptionDialog<T> build() {
        return new OptionDialog<>(context, listener, visibleItems);
    }

    /**
     * Gets the picked index in option1; this single-column picker passes 0 for the other two.
     */
    public interface OnOptionSelectListener {
        void onOptionSelect(int option1, int option2, int option3, View v);
    }
}
