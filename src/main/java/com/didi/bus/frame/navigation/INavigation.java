package com.didi.bus.frame.navigation;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.didi.bus.PageNavigator;

/**
 * Page operations: a page is the fragment class named by the Intent, with the Intent's extras as
 * its arguments.
 */
public interface INavigation {

    void startPage(PageNavigator navigator, Intent intent);

    void navigate(PageNavigator navigator, Intent intent);

    void openPage(PageNavigator navigator, Intent intent, AnimOptions anim);

    void goBack();

    void finishPage();

    void showFragment(DialogFragment fragment);

    void removeFragment(DialogFragment fragment);

    /**
     * The four arguments of FragmentTransaction.setCustomAnimations; 0 means no animation.
     */
    class AnimOptions {
        public final int enter;
        public final int exit;
        public final int popEnter;
        public final int popExit;

        public AnimOptions(int enter, int exit, int popEnter, int popExit) {
            this.enter = enter;
            this.exit = exit;
            this.popEnter = popEnter;
            this.popExit = popExit;
        }
    }
}
