/*
 * An image-based floating button that follows the finger while dragged and, on release, picks the
 * nearer screen edge and saves that target. Like FloatLayout, it computes the window position as
 * the raw finger position minus the touch offset inside the view and moves the window through
 * updateViewLayout. Timer tasks and the edge step only post messages to a main-looper Handler. The
 * constructor does not start the hide timer; a drag release does.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sp.sdk.logic.DebouncedClickListener;
import com.sp.sdk.utils.PreferebceManager;
import com.sp.sdk.utils.XResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class FloatView extends ImageView {
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private DebouncedClickListener clickListener;
    private int screenWidth;
    private int defaultImageRes;
    private float pressX;
    private float downX;
    private float releaseX;
    private boolean moving;
    private float downY;
    private boolean dragging;
    private Timer hideTimer;
    private float rawX;
    private float rawY;
    private int moveStep;
    private TimerTask hideTask;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean touching;
    private boolean timerStopped;
    private View contentView;
    private PreferebceManager prefs;
    /**
     * Set on each drag release; chooses between the left and right point drawables.
     */
    private boolean displayRight;
    /**
     * Cleared when an edge slide starts; a tap is delivered only while it is true.
     */
    private boolean clickable = true;
    private boolean hasNew;
    private Context context;
    private Timer animTimer;
    private TimerTask animTask;
    private boolean animStopped;
    private float moveDistance;

    /**
     * Leaves the passed LayoutParams as given and reads the screen width once, at construction.
     */
    protected FloatView(Context context, WindowManager.LayoutParams layoutParams, WindowManager windowManager) {
        super(context);
        this.context = context;
        this.layoutParams = layoutParams;
        this.windowManager = windowManager;
        contentView = this;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        prefs = new PreferebceManager(context);
    }

    /**
     * Picks the point drawable for the current side. displayRight changes only on drag releases.
     */
    public void showPointIcon() {
        if (displayRight) {
            setImageResource(XResourceUtil.getDrawableId(context, "float_mainbtn_right_point"));
        } else {
            setImageResource(XResourceUtil.getDrawableId(context, "float_mainbtn_left_point"));
        }

    }

    // 吸边效果
    private void snapToEdge() {
        // moving is true only during the release call. In that case the method records the slide
        // distance and posts message 2 after 16 ms instead of moving the window; otherwise it
        // tracks the finger.
        if (moving) {
            clickable = false;
            // Example: a left-half release at window x 300 gives moveDistance 300 - 0 = 300.
            moveDistance = releaseX - rawX;
            moveStep = 0;
            layoutParams.y = (int) (rawY - downY);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(2);
                }
            }, 16);
        } else {
            // Window top-left equals the raw finger position minus the touch offset inside the
            // view.
            layoutParams.x = (int) (rawX - downX);
            layoutParams.y = (int) (rawY - downY);
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    // 开始半隐藏定时器
    public void startHideTimer() {
        // One-shot: fires 1000 ms after scheduling and posts message 0 only if no touch is active
        // and stop was not called.
        timerStopped = false;
        hideTimer = new Timer();
        hideTask = new TimerTask() {
            @Override
            public void run() {
                if (!touching) {
                    if (!timerStopped) {
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        };
        hideTimer.schedule(hideTask, 1000);
    }

    // 停止半隐藏定时器
    public void stopHideTimer() {
        // The flag is set first, so a task already running does not post. The references are
        // nulled, so repeated calls do nothing more.
        timerStopped = true;
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
    }

    // 停止动画定时器
    public void stopAnimation() {
        // Same pattern as stopHideTimer, applied to the animation timer and its task.
        animStopped = true;
        if (animTimer != null) {
            animTimer.cancel();
            animTimer = null;
        }
        if (animTask != null) {
            animTask.cancel();
            animTask = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event clears moving, so only the release branch can start the slide.
        touching = true;
        moving = false;
        releaseX = 0;
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                downX = event.getX();
                downY = event.getY();
                stopHideTimer(); // 停止定时隐藏
                // A down cancels both timers for the rest of the gesture.
                stopAnimation(); // 停止动画定时器
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) Math.abs(event.getX() - downX);
                int dy = (int) Math.abs(event.getY() - downY);
                // A 5-pixel slop: smaller movement still counts as a tap.
                if (dx > 5 || dy > 5) {
                    dragging = true;
                    if (hasNew) {
                        showPointIcon();
                    } else {
                        setImageResource(defaultImageRes); //闲置状态
                    }
                    snapToEdge();
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                // Half the screen width, using integer division, decides the side.
                float x = screenWidth / 2;
                if (dragging) { //拖头像，区分左右两边和跟随手指滑动
                    moving = true;
                    pressX = downX;
                    dragging = false;
                    if (rawX <= x) {
                        releaseX = rawX - downX;
                        rawX = 0;
                        displayRight = false;
                    } else {
                        releaseX = rawX - downX;
                        rawX = screenWidth - contentView.getWidth();
                        displayRight = true;
                    }
                    // The saved x is the target edge and the saved y is the window y at release.
                    snapToEdge();
                    prefs.setFloatX(rawX);
                    prefs.setFloatY(rawY - downY);
                    prefs.setDisplayRight(displayRight);
                    // The hide timer restarts only after a drag; a tap leaves it stopped.
                    startHideTimer();
                } else {  //点击头像
                    if (hasNew) {
                        showPointIcon();
                    } else {
                        setImageResource(defaultImageRes); //闲置状态
                    }
                    if (clickListener != null && clickable) {
                        clickListener.onClick(this);
                    }
                }
                downY = 0;
                downX = 0;
                break;
        }
        // Consumes every event, so the whole gesture stays with this view.
        return true;
    }

    /**
     * 点击事件
     * @param clickListener
     */
    public void setNoDuplicateClickListener(DebouncedClickListener clickListener) {
        // Holds a single listener; each call replaces the previous one.
        this.clickListener = clickListener;
    }
}
