/*
 * Web fragment that loads a bundled FAQ page chosen by app language and sets a fixed title.
 */
package com.pelveren.lercenker.main.view;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.BaseWebFragment;
import com.pelveren.lercenker.common.util.ActivityTracker;

public class FaqFragment extends BaseWebFragment {

    @Override
    public void loadContent() {
        // Language code 3 picks the Hant page and 1 the En page; any other code, unknown ones
        // included, falls back to Hans.
        int type = ActivityTracker.getInstance().getLanguage();
        String filePath;
        if (type == 3) {
            filePath = "file:///android_asset/LercenkerFAQ_Hant.html";
        } else if (type == 1) {
            filePath = "file:///android_asset/LercenkerFAQ_En.html";
        } else {
            filePath = "file:///android_asset/LercenkerFAQ_Hans.html";
        }

        webView.loadUrl(filePath);
    }

    @Override
    public void setTitle(String title) {
        // The title argument is ignored; the FAQ menu title string is always shown.
        titleView.setText(getString(R.string.setting_menu_item_title_faq));
    }
}
