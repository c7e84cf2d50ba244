package cn.pelderel.app.widget.swipmenulistview;

/**
 * An interface indicate that we can create a menu for swipe item.
 * 
 */
public interface SwipeMenuCreator {
    /**
     * Fills the menu passed in; nothing is returned.
     */
    public void create(SwipeMenu menu);
}
