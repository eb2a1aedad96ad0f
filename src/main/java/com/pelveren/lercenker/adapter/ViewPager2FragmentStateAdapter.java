/*
 * Backs a ViewPager2 with a list of FileManagerFragment pages given by the caller, hosted by
 * either an activity or a fragment. Each position returns the listed fragment, and the page count
 * is the list size.
 */
package com.pelveren.lercenker.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.pelveren.lercenker.main.view.FileManagerFragment;

import java.util.List;

public class ViewPager2FragmentStateAdapter extends FragmentStateAdapter {
    private List<FileManagerFragment> fragments;

    public ViewPager2FragmentStateAdapter(@NonNull FragmentActivity fragmentActivity, List<FileManagerFragment> fragments) {
        super(fragmentActivity);
        this.fragments = fragments;
    }

    public ViewPager2FragmentStateAdapter(@NonNull Fragment fragment, List<FileManagerFragment> fragments) {
        super(fragment);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the existing instance from the list rather than a new one. The list is held by
        // reference, so the caller's changes affect the pages.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
