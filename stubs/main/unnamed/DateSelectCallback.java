/*
 * Stand-in for the date picker library's select listener (a wheel picker no registry here
 * serves): gets the picked date and time when the DateDialog is confirmed.
 */
package unnamed;

import android.view.View;

import java.util.Date;

public interface DateSelectCallback {
    void onSelected(Date date, View v);
}
