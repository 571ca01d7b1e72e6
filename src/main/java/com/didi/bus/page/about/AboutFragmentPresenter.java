/*
 * Presenter bound to the about page; its package-private constructor leaves creation to
 * same-package code such as newPresenter.
 */
package com.didi.bus.page.about;

import android.support.annotation.NonNull;

import com.didi.bus.frame.BasePresenter;

public class AboutFragmentPresenter extends BasePresenter<DDGJAboutFragment>{
    AboutFragmentPresenter(@NonNull DDGJAboutFragment view) {
        super(view);
    }
}
