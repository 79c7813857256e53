/*
 * Scrolls a single-line TextView's content by moving its scroll position one step on each frame
 * posted to the view's own message queue.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字: 文字从右向左横向滚动 circleTimes 遍,每秒移动 speed 像素,
 * 滚完后通过 MarqueeScrollListener.onScrollStatus(false) 通知。
 * 第一遍从文字起点开始,之后每遍从控件右边缘进入。
 */
public class MarqueeTextView extends TextView implements Runnable {

    /** 每帧间隔(毫秒) */
    private static final int FRAME_DELAY = 20;

    /**
     * Defaults: one pass at 80 pixels per second.
     */
    private int circleTimes = 1;
    private int speed = 80;
    private int doneTimes;
    private float scrollPos;
    private boolean scrolling;
    private MarqueeScrollListener scrollListener;

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }

    public void setMarqueeScrollListener(MarqueeScrollListener listener) {
        this.scrollListener = listener;
    }

    /** 滚动次数 */
    public void setCircleTimes(int circleTimes) {
        this.circleTimes = circleTimes;
    }

    /** 滚动速度(像素/秒) */
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /** 从头开始滚动 */
    public void startScroll() {
        doneTimes = 0;
        scrollPos = 0;
        scrolling = true;
        scrollTo(0, 0);
        // This restarts from position 0 even while a scroll is already running, because run()
        // first drops any queued frame.
        post(this);
    }

    /**
     * 滚动一帧并安排下一帧; 同一时刻只排队一帧。
     */
    @Override
    public void run() {
        // Removing any pending copy first keeps at most one frame queued, even when startScroll
        // posts again mid-scroll.
        removeCallbacks(this);
        if (!scrolling) {
            return;
        }
        // 80 px/s with 20 ms frames gives 1.6 px per frame, so text 160 px wide needs 100 frames,
        // about 2 s, for the first pass.
        scrollPos += speed * FRAME_DELAY / 1000f;
        float textWidth = getPaint().measureText(getText().toString());
        if (scrollPos >= textWidth) {
            doneTimes++;
            // A circleTimes of 0 or less still plays the first pass, since doneTimes is already 1
            // here.
            if (doneTimes >= circleTimes) {
                scrolling = false;
                if (scrollListener != null) {
                    scrollListener.onScrollStatus(false);
                }
                return;
            }
            // Scrolling to minus the view width puts the text just past the right edge, so the
            // next pass slides in from the right.
            scrollPos = -getWidth();
        }
        scrollTo((int) scrollPos, 0);
        postDelayed(this, FRAME_DELAY);
    }

    public interface MarqueeScrollListener {
        /**
         * @param scrolling false 表示滚动已结束
         */
        void onScrollStatus(boolean scrolling);
    }
}
