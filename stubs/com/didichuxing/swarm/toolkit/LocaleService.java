// Stand-in for the Swarm toolkit's LocaleService service type (the app's locale).
package com.didichuxing.swarm.toolkit;

public interface LocaleService {
    void addOnLocaleChangedListener(OnLocaleChangedListener listener);

    String getLocale();

    interface OnLocaleChangedListener {
    }
}
