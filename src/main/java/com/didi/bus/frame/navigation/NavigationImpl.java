/*
 * Turns page requests into FragmentManager transactions on one container view. openPage builds the
 * fragment from the Intent and hands it the navigator. It then hides the current top page and adds
 * the new one in a single transaction, which goBack and the back key later pop. Every public
 * operation first passes through queueIfStopped, which parks a runnable that re-calls the same
 * method; onResume clears the flag and replays those runnables in call order. Key events go to
 * whichever fragment sits on top of the container.
 */
package com.didi.bus.frame.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.didi.bus.PageNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * Stacks pages in one container of a FragmentManager. A new page hides the one below it and gets a
 * back-stack entry (the first page gets none). The stack lives in the FragmentManager, so several
 * instances on the same activity see the same pages. While the host is stopped, operations are
 * queued and run on the next onResume.
 */
public class NavigationImpl implements INavigation, KeyEvent.Callback {

    private final FragmentManager fragmentManager;
    private final int containerId;
    /**
     * Set by onStop and cleared by onResume; it starts false, so operations run at once until the
     * first onStop.
     */
    private boolean stopped;
    /**
     * Deferred operations in call order; each one re-enters its public method when replayed.
     */
    private final List<Runnable> pending = new ArrayList<>();

    public NavigationImpl(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    @Override
    public void startPage(PageNavigator navigator, Intent intent) {
        // Same as navigate: both open the page without custom animations.
        openPage(navigator, intent, null);
    }

    @Override
    public void navigate(PageNavigator navigator, Intent intent) {
        openPage(navigator, intent, null);
    }

    @Override
    public void openPage(final PageNavigator navigator, final Intent intent, final AnimOptions anim) {
        // The runnable keeps the same arguments. onResume clears the flag before replaying it, so
        // the re-entered call passes this check and commits.
        if (queueIfStopped(new Runnable() {
            @Override
            public void run() {
                openPage(navigator, intent, anim);
            }
        })) return;

        // The Intent must name a component; its class name is the fragment class to instantiate
        // and also the tag and back-stack name used below.
        String className = intent.getComponent().getClassName();
        // A page always gets a non-null arguments Bundle, even from an Intent without extras.
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        Fragment page = Fragment.instantiate(navigator.context, className, extras);
        // The page reads its navigator while it is created, so it gets it before the commit.
        if (page instanceof NavigationListener) {
            ((NavigationListener) page).onNavigation(navigator);
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (anim != null) {
            transaction.setCustomAnimations(anim.enter, anim.exit, anim.popEnter, anim.popExit);
        }
        // findFragmentById returns the most recently added fragment in the container, hidden or
        // not, so this is the page showing now; null means no page yet.
        Fragment top = getTopPage();
        if (top != null) {
            transaction.hide(top);
            // Hiding and adding share one back-stack entry, so popping it removes the new page and
            // shows the old one in one step; the first page gets no entry, so goBack can never
            // remove it.
            transaction.addToBackStack(className);
        }
        transaction.add(containerId, page, className);
        // Allowed after the host's state is saved, in which case this change is not part of that
        // saved state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Closes the top page and shows the one below; the first page stays.
     */
    @Override
    public void goBack() {
        if (queueIfStopped(new Runnable() {
            @Override
            public void run() {
                goBack();
            }
        })) return;

        // With no entries only the first page is left and nothing happens; popBackStack is
        // asynchronous, so the page goes away on the FragmentManager's next pass.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Closing the current page is the same as going back; on the first page it does nothing.
     */
    @Override
    public void finishPage() {
        goBack();
    }

    @Override
    public void showFragment(final DialogFragment fragment) {
        if (queueIfStopped(new Runnable() {
            @Override
            public void run() {
                showFragment(fragment);
            }
        })) return;

        // Added without a container, so it shows as a dialog; its class name is the tag, so two
        // instances of one class share a tag.
        fragmentManager.beginTransaction().add(fragment, fragment.getClass().getName()).commitAllowingStateLoss();
    }

    @Override
    public void removeFragment(final DialogFragment fragment) {
        if (queueIfStopped(new Runnable() {
            @Override
            public void run() {
                removeFragment(fragment);
            }
        })) return;

        // Dismissal also goes through the queue, so a dialog removed while stopped stays until the
        // next onResume.
        fragment.dismissAllowingStateLoss();
    }

    public void onResume() {
        stopped = false;
        // Copied and cleared before replay, so an operation queued during replay (if onStop runs
        // meanwhile) lands in the emptied list, not the one being iterated.
        List<Runnable> queued = new ArrayList<>(pending);
        pending.clear();
        for (Runnable runnable : queued) {
            runnable.run();
        }
    }

    public void onStop() {
        stopped = true;
    }

    /**
     * Returns whether the operation was deferred; callers return at once on true and do the real
     * work on false.
     */
    private boolean queueIfStopped(Runnable operation) {
        if (stopped) {
            pending.add(operation);
        }
        return stopped;
    }

    private Fragment getTopPage() {
        return fragmentManager.findFragmentById(containerId);
    }

    /**
     * The top page gets key events only if it implements KeyEvent.Callback itself.
     */
    private KeyEvent.Callback getKeyTarget() {
        Fragment top = getTopPage();
        return top instanceof KeyEvent.Callback ? (KeyEvent.Callback) top : null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        KeyEvent.Callback target = getKeyTarget();
        return target != null && target.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        KeyEvent.Callback target = getKeyTarget();
        // A top page that takes key events also gets key-up for back, and its answer is final: the
        // fallback below never runs for it.
        if (target != null) {
            return target.onKeyUp(keyCode, event);
        }
        // Without such a page, back pops one page when there is one; even while stopped, when
        // goBack only queues the pop, the key counts as handled. On the first page it returns
        // false, leaving the key to the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK && fragmentManager.getBackStackEntryCount() > 0) {
            goBack();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        KeyEvent.Callback target = getKeyTarget();
        return target != null && target.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        KeyEvent.Callback target = getKeyTarget();
        return target != null && target.onKeyMultiple(keyCode, count, event);
    }
}
