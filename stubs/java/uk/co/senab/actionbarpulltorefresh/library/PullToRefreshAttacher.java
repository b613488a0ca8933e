// Stand-in for ActionBar-PullToRefresh's PullToRefreshAttacher (the served release 0.5 lacks get()
// and addRefreshableView()). Only the working part: a downward pull on a registered view that is
// scrolled to its top starts a refresh. No header view, no animation.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import java.util.WeakHashMap;

public class PullToRefreshAttacher {

    /** Called once when a pull on a registered view starts a refresh. */
    public interface OnRefreshListener { void onRefreshStarted(View view); }

    /** A pull counts once the finger moves down this fraction of the view's height. */
    private static final float PULL_FRACTION = 1 / 3f;

    private static final WeakHashMap<Activity, PullToRefreshAttacher> attachers =
            new WeakHashMap<Activity, PullToRefreshAttacher>();

    private boolean refreshing;

    /** One attacher per activity. */
    public static PullToRefreshAttacher get(Activity activity) {
        PullToRefreshAttacher attacher = attachers.get(activity);
        if (attacher == null) {
            attacher = new PullToRefreshAttacher();
            attachers.put(activity, attacher);
        }
        return attacher;
    }

    /**
     * Registers the view. Its touches are only watched (the listener returns false), so the view
     * still scrolls normally.
     */
    public void addRefreshableView(View view, final OnRefreshListener listener) {
        view.setOnTouchListener(new View.OnTouchListener() {
            // Y where the pull started, or -1 while no pull is tracked.
            private float startY = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = isAtTop(v) ? event.getY() : -1;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A child may have taken the DOWN; the pull then starts at the first MOVE.
                        if (startY < 0 && isAtTop(v))
                            startY = event.getY();
                        if (startY >= 0 && !refreshing
                                && event.getY() - startY > v.getHeight() * PULL_FRACTION) {
                            startY = -1;
                            refreshing = true;
                            listener.onRefreshStarted(v);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        startY = -1;
                        break;
                }
                return false;
            }
        });
    }

    public boolean isRefreshing() { return refreshing; }

    /** Ends the refresh, so a new pull can start another one. */
    public void setRefreshComplete() { refreshing = false; }

    private static boolean isAtTop(View view) {
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0
                    && list.getChildAt(0).getTop() >= list.getPaddingTop());
        }
        return !view.canScrollVertically(-1);
    }
}
