/*
 * Stand-in for the ILoadingLayout interface of the Android-PullToRefresh library (not served by any
 * registry): the labels the pull header shows. Written from the app's calls.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setPullLabel(CharSequence pullLabel);

    void setReleaseLabel(CharSequence releaseLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);
}
