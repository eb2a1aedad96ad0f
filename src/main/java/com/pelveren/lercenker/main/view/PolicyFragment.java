/*
 * Loads the privacy policy from a bundled HTML asset chosen by the stored language code, so the
 * web page appears in English, Traditional Chinese or, by default, Simplified Chinese.
 */
package com.pelveren.lercenker.main.view;

import com.pelveren.lercenker.base.BaseWebFragment;
import com.pelveren.lercenker.common.util.ActivityTracker;

public class PolicyFragment extends BaseWebFragment {

  @Override
  public void loadContent() {
    String url;
    // Language codes: 1 English, 3 Traditional Chinese, otherwise Simplified Chinese
    int code = ActivityTracker.getInstance().getLanguage();
    if (code == 3) {
      url = "file:///android_asset/privacy-hant.html";
    } else if (code == 1) {
      url = "file:///android_asset/privacy-en.html";
    } else {
      url = "file:///android_asset/privacy-hans.html";
    }
    webView.loadUrl(url);
  }
}
