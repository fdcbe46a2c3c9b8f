package com.vivo.common.widget;

/**
 * Stand-in for the phone's vendor framework: the interface through which the home screen calls a widget's
 * views when its page becomes active or inactive, and asks for its deep shortcuts.
 */
public interface BBKAnimWidgetBase {
    void onActive(int page, int flags);

    void onInactive(int page);

    String getWidgetDeepShortcutsData();
}
