package cn.pelderel.app.widget.swipmenulistview;

/**
 * The menu of one swipe item, filled by SwipeMenuCreator.create.
 */
public class SwipeMenu {
}
