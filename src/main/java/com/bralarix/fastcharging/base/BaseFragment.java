/*
 * Sets the context and the shared preferences in onAttach, which runs before onCreateView, so
 * setupViews and bindData can use them together with rootView.
 */
package com.bralarix.fastcharging.base;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralarix.fastcharging.dpreference.AppPreferences;
import com.bralarix.fastcharging.util.AppHelper;

/**
 * A fragment with a layout: setupViews runs before bindData finds the views.
 */
public abstract class BaseFragment extends Fragment {
    protected Context context;
    protected AppPreferences preferences;
    protected View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        preferences = AppHelper.getPreferences(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the framework adds the returned
        // view to it.
        rootView = inflater.inflate(getLayoutId(), container, false);
        setupViews();
        bindData();
        return rootView;
    }

    public abstract int getLayoutId();

    public abstract void setupViews();

    public abstract void bindData();
}
