package com.didi.bus.frame;

/**
 * Presenter of one page. {@code view} and {@code host} are the same fragment: subclasses that
 * declare their own {@code view} field reach the page through {@code host}. The lifecycle hooks are
 * called by BaseFragment and do nothing here.
 */
public abstract class BasePresenter<V extends BaseFragment> {

    protected final V view;
    protected final V host;

    protected BasePresenter(V view) {
        this.view = view;
        this.host = view;
    }

    /**
     * True while the page is attached to a live activity and not hidden.
     */
    public boolean isViewActive() {
        return view.canShowPage();
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onShowPage() {
    }

    public void onHidePage() {
    }
}
