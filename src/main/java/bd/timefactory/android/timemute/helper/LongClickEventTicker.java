/*
 * Turns holding a finger on a view into a stream of repeated callbacks. A touch down arms a
 * handler callback that first fires after 500 ms and then reposts itself every interval, calling
 * the listener each time. Lifting, cancelling or moving past the touch slop removes the pending
 * callback and clears both flags. The touch listener returns false, so the view's own touch
 * handling still runs.
 */
package bd.timefactory.android.timemute.helper;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class LongClickEventTicker {

    private boolean             isTouchActionDown   = false;
    /**
     * Checked first in the runnable, so a tick that runs after stopEventChecker neither notifies
     * nor reposts.
     */
    private volatile boolean    isStop              = false;

    private float               firstTouchDownX     = 0;
    private float               firstTouchDownY     = 0;

    private View                view                = null;
    private int				    intervalTimeMilliSec= 0;
    private OnLongClickEventTickListener listener   = null;
    private int                 touchScopeLimit;

    /**
     * Built with no Looper argument, so it posts to the looper of the thread that creates the
     * ticker.
     */
    private Handler             handler             = new Handler();
    private Runnable            runnable            = new Runnable() {
        @Override
        public void run() {
            // While the view stays enabled each run notifies and reposts itself; a disabled view
            // ends the ticking at once.
            if (!isStop) {
                if (view.isEnabled()) {
                    notifyEvent(view);
                } else {
                    stopEventChecker(view);
                }
            }
        }
    };

    private View.OnTouchListener touchListener	= new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action	= event.getAction();
            Logs.d("LongClickEventTicker.isTouchActionDown:"+isTouchActionDown + "/onTouch:"+ event.toString());

            if(isTouchActionDown){
                switch(action) {
                    case MotionEvent.ACTION_MOVE: {
                        int     diffX;
                        int     diffY;
                        // Distance from the down point per axis, truncated to whole pixels, e.g. a
                        // move of 7.9 px counts as 7.
                        diffX = Math.abs((int)(firstTouchDownX - event.getX()));
                        diffY = Math.abs((int)(firstTouchDownY - event.getY()));

                        // 이동 범위가 touchScopeLimit 이상이면 스크롤 등의 동작을 하려 한 것으로 간주하고, 동작을 종료한다.
                        if(diffX >= touchScopeLimit || diffY >= touchScopeLimit) {
                            stopEventChecker(v);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        stopEventChecker(v);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        stopEventChecker(v);
                        break;
                    }
                }
            }else{
                // Only a down starts ticking; other events while idle are ignored, and a second
                // down while already ticking does not restart it.
                if(action == MotionEvent.ACTION_DOWN){
                    firstTouchDownX = event.getX();
                    firstTouchDownY = event.getY();

                    startEventChecker(v);
                }
            }

            return false;
        }
    };

    /**
     * @param view
     * @param intervalTimeMilliSec 호출 주기 (millisec, default:150)
     * @param listener
     */
    public LongClickEventTicker(View view, int intervalTimeMilliSec, OnLongClickEventTickListener listener) {
        // Values outside 50 to 10000 ms fall back to 150 ms, e.g. 20 gives 150 while 300 is kept;
        // both bounds are inclusive.
        int interval = 150;
        if(intervalTimeMilliSec <= 10000 && intervalTimeMilliSec >= 50){
            interval = intervalTimeMilliSec;
        }
        this.touchScopeLimit        = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        this.intervalTimeMilliSec	= interval;
        this.listener				= listener;
        this.view					= view;
        // Replaces any touch listener already set on the view.
        view.setOnTouchListener(touchListener);
    }

    private void startEventChecker(View v) {
        isStop = false;
        isTouchActionDown = true;
        // A fixed 500 ms wait comes before the first tick, whatever the interval.
        handler.postDelayed(runnable, 500);
    }

    private void stopEventChecker(View v) {
        // Removing the pending post ends the chain, because each tick schedules the next one.
        handler.removeCallbacks(runnable);

        isStop = true;
        isTouchActionDown = false;
    }

    private void notifyEvent(View v) {
        if(listener != null) {
            listener.onEventTick(v);
        }
        // Posting after the listener call means each interval is counted from the end of the
        // previous tick.
        handler.postDelayed(runnable, intervalTimeMilliSec);
    }

    public interface OnLongClickEventTickListener {
        void onEventTick(View v);
    }
}
