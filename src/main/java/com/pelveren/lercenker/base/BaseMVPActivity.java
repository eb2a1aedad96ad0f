package com.pelveren.lercenker.base;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.pelveren.android.common.mvp.AbsPresenter;

/**
 * An activity that makes its presenter before its own setup and lets it follow its lifecycle.
 */
public abstract class BaseMVPActivity extends AppCompatActivity {
    protected AbsPresenter mPresenter;

    @NonNull
    protected abstract AbsPresenter createPresenter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made after super.onCreate, so it exists before the subclass's own setup runs.
        mPresenter = createPresenter();
        getLifecycle().addObserver(mPresenter);
    }
}
