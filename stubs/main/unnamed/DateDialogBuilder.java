/*
 * Stand-in for the date picker library's builder (a wheel picker no registry here serves):
 * collects which fields are shown (year, month, day, hour, minute, second), the selectable range
 * and the dialog style, and builds a DateDialog.
 */
package unnamed;

import android.content.Context;

import java.util.Calendar;

public class DateDialogBuilder {
    private final Context context;
    private final DateSelectCallback callback;
    private boolean[] fields = {true, true, true, false, false, false};
    private boolean dialogStyle;
    private Calendar start;
    private Calendar end;

    public DateDialogBuilder(Context context, DateSelectCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public DateDialogBuilder setFields(boolean[] fields) {
        this.fields = fields;
        return this;
    }

    public DateDialogBuilder setDialogStyle(boolean dialogStyle) {
        this.dialogStyle = dialogStyle;
        return this;
    }

    public DateDialogBuilder setRange(Calendar start, Calendar end) {
        this.start = start;
        this.end = end;
        return this;
    }

    public DateDialog build() {
        return new DateDialog(context, callback, fields, dialogStyle, start, end);
    }
}
