package com.pelveren.lercenker.main.view;

import com.pelveren.lercenker.base.BaseWebFragment;
import com.pelveren.lercenker.common.util.ActivityTracker;

/**
 * User agreement page, a local asset chosen by the current language.
 */
public class UserFragment extends BaseWebFragment {

  @Override
  public void loadContent() {
    String url;
    // Language codes: 1 English, 3 Traditional Chinese, otherwise Simplified Chinese
    int code = ActivityTracker.getInstance().getLanguage();
    if (code == 3) {
      url = "file:///android_asset/user-hant.html";
    } else if (code == 1) {
      url = "file:///android_asset/user-en.html";
    } else {
      url = "file:///android_asset/user-hans.html";
    }
    webView.loadUrl(url);
  }
}
