/*
 * Forwards the main activity's calls to a NavigationImpl. The constructor binds that
 * NavigationImpl to the activity's support fragment manager and the R.id.container view, and each
 * lifecycle and key callback is passed on to it. Every key method returns false when navigation is
 * null, which tells the activity to fall back to its own handling.
 */
package com.didi.bus;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.didi.bus.frame.navigation.NavigationImpl;

public class PageNavigator implements KeyEvent.Callback {

    private FragmentManager fragmentManager;
    /**
     * Public and mutable: the constructor always sets it, and each forwarding method checks for
     * null before using it.
     */
    public NavigationImpl navigation;
    /**
     * Holds the hosting activity as a Context.
     */
    public Context context;

    public PageNavigator(FragmentActivity activity) {
        this.context = activity;
        fragmentManager = activity.getSupportFragmentManager();
        navigation = new NavigationImpl(fragmentManager, R.id.container);
    }

    public void onResume() {
        if (navigation != null) {
            navigation.onResume();
        }
    }

    public void onStop() {
        if (navigation != null) {
            navigation.onStop();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (navigation != null) {
            return navigation.onKeyDown(keyCode, event);
        }

        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (navigation != null) {
            return navigation.onKeyUp(keyCode, event);
        }

        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (navigation != null) {
            return navigation.onKeyLongPress(keyCode, event);
        }

        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        if (navigation != null) {
            return navigation.onKeyMultiple(keyCode, count, event);
        }

        return false;
    }
}
