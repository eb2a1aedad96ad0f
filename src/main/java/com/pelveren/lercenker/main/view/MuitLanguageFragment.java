/*
 * Lets the user pick one of three interface languages and applies the choice only on leaving. Taps
 * just update selectedLanguage and move a check mark, and onStart reloads the stored code.
 * HomeActivity's back handling calls applyLanguageChange, which saves a changed code and asks the
 * activity to recreate.
 */
package com.pelveren.lercenker.main.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.util.ActivityTracker;
import com.pelveren.lercenker.common.view.MenuItemView;

public class MuitLanguageFragment extends Fragment implements
  View.OnClickListener {
  private LinearLayout rootLayout;
  private MenuItemView englishItem;
  private MenuItemView hansItem;
  private MenuItemView hanzItem;

  // Language codes: 1 English, 2 Simplified Chinese, 3 Traditional Chinese
  private int selectedLanguage = 0;
  /**
   * Code read from ActivityTracker in onStart; applyLanguageChange compares against it to tell
   * whether the user changed anything.
   */
  private int savedLanguage = 0;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    View rootView = inflater.inflate(R.layout.fragment_muit_language,
      container, false);
    rootLayout = rootView.findViewById(R.id.ll_root_mult_language);
    englishItem = rootView.findViewById(R.id.miv_menu_item_english);
    hansItem = rootView.findViewById(R.id.miv_menu_item_hans);
    hanzItem = rootView.findViewById(R.id.miv_menu_item_hanz);
    ImageView backView = rootView.findViewById(R.id.iv_muit_language_back);
    backView.setOnClickListener(this);
    englishItem.setOnClickListener(this);
    hansItem.setOnClickListener(this);
    hanzItem.setOnClickListener(this);
    return rootView;
  }

  @Override
  public void onStart() {
    super.onStart();
    loadCurrentLanguage();
  }

  private void loadCurrentLanguage() {
    savedLanguage = selectedLanguage = ActivityTracker.getInstance()
      .getLanguage();
    // Any code other than 3 or 1, including the initial 0, shows Simplified Chinese as chosen.
    if (savedLanguage == 3) {
      highlightItem(hanzItem);
    } else if (savedLanguage == 1) {
      highlightItem(englishItem);
    } else {
      highlightItem(hansItem);
    }
  }

  private void highlightItem(MenuItemView highlightView) {
    // Only direct children of rootLayout are scanned; the MenuItemView whose id matches gets the
    // check mark and every other one loses it.
    int childCount = rootLayout.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View childView = rootLayout.getChildAt(i);
      if (childView instanceof MenuItemView) {
        if (childView.getId() == highlightView.getId()) {
          ((MenuItemView) childView).setContentDrawableRight(R.mipmap.ic_confirm);
        } else {
          ((MenuItemView) childView).setContentDrawableRight(null);
        }
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.iv_muit_language_back:
        // Goes through the activity's back handling, so a pending choice is applied exactly as
        // with the hardware back key.
        requireActivity().onBackPressed();
        break;
      case R.id.miv_menu_item_english:
        selectedLanguage = 1;
        highlightItem(englishItem);
        break;
      case R.id.miv_menu_item_hans:
        selectedLanguage = 2;
        highlightItem(hansItem);
        break;
      case R.id.miv_menu_item_hanz:
        selectedLanguage = 3;
        highlightItem(hanzItem);
        break;
      default:
        break;
    }
  }

  public boolean applyLanguageChange() {
    // Example: saved 2, and the user taps English, so selected is 1; the codes differ, 1 is stored
    // and the activity recreated, and true stops HomeActivity's back handling. Tapping back to 2
    // first makes this return false.
    if (savedLanguage != selectedLanguage) {
      ActivityTracker.getInstance().setLanguage(selectedLanguage);
      if (getActivity() != null
        && getActivity() instanceof HomeActivity) {
        ((HomeActivity) getActivity()).navigateByTag("recreate");
      }
      return true;
    }
    return false;
  }
}
