/*
 * Stand-in for the date picker library's dialog (a wheel picker no registry here serves): an
 * AlertDialog with a DatePicker for the date fields, a 24-hour TimePicker for hour and minute and
 * a NumberPicker for seconds, each shown only when its fields are; OK reports the picked moment.
 * Fields not shown keep the value of the date set last (now by default). Not in dialog style, it
 * sits at the bottom of the screen.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

public class DateDialog extends AlertDialog {
    private final boolean[] fields;
    private final boolean dialogStyle;
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private final NumberPicker secondPicker;
    private Calendar date = Calendar.getInstance();

    DateDialog(Context context, DateSelectCallback callback, boolean[] fields, boolean dialogStyle, Calendar start, Calendar end) {
        super(context);
        this.fields = fields;
        this.dialogStyle = dialogStyle;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(context);
        if (start != null) datePicker.setMinDate(start.getTimeInMillis());
        if (end != null) datePicker.setMaxDate(end.getTimeInMillis());
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        secondPicker = new NumberPicker(context);
        secondPicker.setMinValue(0);
        secondPicker.setMaxValue(59);
        if (fields[0] || fields[1] || fields[2]) layout.addView(datePicker);
        if (fields[3] || fields[4]) layout.addView(timePicker);
        if (fields[5]) layout.addView(secondPicker);
        setView(layout);
        setDate(date);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> callback.onSelected(pickedDate().getTime(), layout));
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (dialog, which) -> dismiss());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!dialogStyle && getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    public void setDate(Calendar calendar) {
        date = (Calendar) calendar.clone();
        datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        timePicker.setHour(date.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(date.get(Calendar.MINUTE));
        secondPicker.setValue(date.get(Calendar.SECOND));
    }

    private Calendar pickedDate() {
        Calendar picked = (Calendar) date.clone();
        if (fields[0]) picked.set(Calendar.YEAR, datePicker.getYear());
        if (fields[1]) picked.set(Calendar.MONTH, datePicker.getMonth());
        if (fields[2]) picked.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        if (fields[3]) picked.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
        if (fields[4]) picked.set(Calendar.MINUTE, timePicker.getMinute());
        if (fields[5]) picked.set(Calendar.SECOND, secondPicker.getValue());
        return picked;
    }
}
