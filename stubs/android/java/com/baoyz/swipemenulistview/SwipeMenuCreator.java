/*
 * Stand-in for the swipe-menu list library (com.baoyz.swipemenulistview), which no package
 * registry here serves: builds the menu of each row.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
