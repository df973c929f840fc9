package com.bralarix.fastcharging.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.bralarix.fastcharging.dpreference.AppPreferences;
import com.bralarix.fastcharging.util.AppHelper;

/**
 * A screen with a layout and an optional title. The preferences are ready before onCreate, and
 * initData runs before initView.
 */
public abstract class BaseActivity extends Activity {
    protected AppPreferences preferences;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // attachBaseContext runs before onCreate, so subclasses can read preferences from their
        // first callback on.
        preferences = AppHelper.getPreferences(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // 0 keeps the activity's default title.
        if (getTitleResId() != 0) {
            setTitle(getTitleResId());
        }
        // initView may rely on whatever initData has set up.
        initData();
        initView();
    }

    public abstract int getLayoutId();

    public int getTitleResId() {
        return 0;
    }

    public void initData() {
    }

    public void initView() {
    }
}
