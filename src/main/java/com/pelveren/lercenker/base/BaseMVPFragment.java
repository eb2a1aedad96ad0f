package com.pelveren.lercenker.base;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelveren.android.common.mvp.AbsPresenter;

/**
 * A fragment that makes its presenter in onCreate, so it is bound before the view is made.
 */
public abstract class BaseMVPFragment extends Fragment {
    protected AbsPresenter mPresenter;

    @NonNull
    protected abstract AbsPresenter createPresenter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made in onCreate, before onCreateView, so the view code can rely on mPresenter.
        mPresenter = createPresenter();
        getLifecycle().addObserver(mPresenter);
    }
}
