/*
 * Callback interface that hands a PageNavigator to code reacting to navigation.
 */
package com.didi.bus.frame.navigation;

import com.didi.bus.PageNavigator;

public interface NavigationListener {
    void onNavigation(PageNavigator navigator);
}
