// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.api.RefreshLayout (1.x is not
// served); the app only passes it around, so it has no members.
package com.scwang.smartrefresh.layout.api;

/**
 * Empty, unlike the real interface.
 */
public interface RefreshLayout {
}
