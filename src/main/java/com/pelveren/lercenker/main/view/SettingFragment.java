/*
 * Inflates the settings tab, registers itself as the click listener of five rows, and on a click
 * maps the row's id to a page tag from FragmentTags that it hands to the hosting HomeActivity for
 * navigation.
 */
package com.pelveren.lercenker.main.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelveren.lercenker.R;

import unnamed.FragmentTags;

/**
 * The home settings tab: each row opens one of the pages HomeActivity knows by name.
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
    rootView.findViewById(R.id.miv_setting_processed).setOnClickListener(this);
    rootView.findViewById(R.id.miv_setting_language).setOnClickListener(this);
    rootView.findViewById(R.id.miv_setting_faq).setOnClickListener(this);
    rootView.findViewById(R.id.miv_setting_policy).setOnClickListener(this);
    rootView.findViewById(R.id.miv_setting_user).setOnClickListener(this);
    return rootView;
  }

  @Override
  public void onClick(View view) {
    String page;
    int id = view.getId();
    if (id == R.id.miv_setting_processed) {
      page = FragmentTags.processedFragment;
    } else if (id == R.id.miv_setting_language) {
      page = FragmentTags.muitLanguageFragment;
    } else if (id == R.id.miv_setting_faq) {
      page = FragmentTags.faqFragment;
    } else if (id == R.id.miv_setting_policy) {
      page = FragmentTags.policyFragment;
    } else {
      page = FragmentTags.userFragment;
    }
    ((HomeActivity) requireActivity()).navigateByTag(page);
  }
}
