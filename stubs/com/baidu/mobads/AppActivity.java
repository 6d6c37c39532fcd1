package com.baidu.mobads;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Stand-in for the host app's activity that runs a remote screen: it makes the class named in
 * the intent's extra "remote_activity" with itself and forwards onCreate, onKeyDown and
 * onDestroy (where the screen has one) to it.
 */
public class AppActivity extends Activity {
    public Object screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Class<?> c = Class.forName(getIntent().getStringExtra("remote_activity"));
            screen = c.getConstructor(Activity.class).newInstance(this);
            c.getMethod("onCreate", Bundle.class).invoke(screen, savedInstanceState);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            return (Boolean) screen.getClass().getMethod("onKeyDown", int.class, KeyEvent.class)
                    .invoke(screen, keyCode, event);
        } catch (Exception e) {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            screen.getClass().getMethod("onDestroy").invoke(screen);
        } catch (Exception e) {
        }
    }
}
