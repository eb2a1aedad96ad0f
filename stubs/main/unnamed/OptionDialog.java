/*
 * Stand-in for the option picker library's dialog (a wheel picker no registry here serves): a
 * single-choice list in an AlertDialog, as tall as the visible row count; OK reports the checked
 * row to the builder's listener.
 */
package unnamed;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

public class OptionDialog<T> extends AlertDialog {
    private final ListView listView;

    OptionDialog(Context context, OptionDialogBuilder.OnOptionSelectListener listener, int visibleItems) {
        super(context);
        listView = new ListView(context);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        int rowHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        listView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight * visibleItems));
        setView(listView);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> {
            int position = listView.getCheckedItemPosition();
            if (position != ListView.INVALID_POSITION) {
                listener.onOptionSelect(position, 0, 0, listView);
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (dialog, which) -> dismiss());
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setItems(List<T> items) {
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, items));
    }

    public void setSelection(int position) {
        if (position >= 0 && listView.getAdapter() != null && position < listView.getAdapter().getCount()) {
            listView.setItemChecked(position, true);
            listView.setSelection(position);
        }
    }
}
