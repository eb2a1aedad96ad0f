/*
 * Base for pages that show a web view below a title. onCreateView inflates the layout and installs
 * a WebViewClient, and onViewCreated then calls the subclass's loadContent. Each finished page
 * load writes the page's title into the title view, so subclasses only decide what to load.
 */
package com.pelveren.lercenker.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelveren.lercenker.R;

/**
 * A page with a title and a web view: loads its content once the view exists and shows the
 * loaded page's title.
 */
public abstract class BaseWebFragment extends Fragment {
    protected WebView webView;
    protected TextView titleView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web, container, false);
        titleView = rootView.findViewById(R.id.web_title);
        webView = rootView.findViewById(R.id.web_content);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished load, so navigating inside the web view updates the
                // title too.
                setTitle(view.getTitle());
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called here rather than in onCreateView, so webView and titleView are both set before
        // the subclass loads.
        loadContent();
    }

    public abstract void loadContent();

    public void setTitle(String title) {
        // Needs the view created first; titleView is null before onCreateView, and this call would
        // throw.
        titleView.setText(title);
    }
}
