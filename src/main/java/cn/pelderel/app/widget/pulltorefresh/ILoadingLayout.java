/*
 * Contract for a pull-to-refresh indicator: it exposes its size and current state, receives pull
 * progress as a scale, and accepts state changes.
 */
package cn.pelderel.app.widget.pulltorefresh;

public interface ILoadingLayout {
    public enum State {
        NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, @Deprecated
        LOADING, NO_MORE_DATA
    }

    public State getState();

    public int getContentSize();

    public void onPull(float scaleOfLayout);

    public void setState(State state);
}
