/*
 * A LocaleService that always reports a fixed Chinese locale and keeps the locale-change listeners
 * it receives.
 */
package com.didichuxing.internalapp.swarm;

import com.didichuxing.swarm.toolkit.LocaleService;

import java.util.ArrayList;
import java.util.List;

class SwarmEnvironment implements LocaleService {

    List<LocaleService.OnLocaleChangedListener> listeners = new ArrayList<LocaleService.OnLocaleChangedListener>();

    @Override
    public void addOnLocaleChangedListener(LocaleService.OnLocaleChangedListener listener) {
        // Null listeners are ignored, but the same listener can be added more than once.
        if (listener == null) return;
        listeners.add(listener);
    }

    @Override
    public String getLocale() {
        return "zh-CN";
    }
}
