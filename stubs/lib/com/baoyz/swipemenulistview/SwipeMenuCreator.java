/*
 * Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview, pre-1.3 API), which no
 * registry serves. Written from the app's calls only: fills the menu of one list row.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
