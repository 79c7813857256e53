/*
 * Draws a draggable floating button in its own window above the host activity and slides it to the
 * nearer screen edge when released. The constructor rewrites the caller's
 * WindowManager.LayoutParams, and the window is then moved in place through updateViewLayout. The
 * last side and position are restored from, and saved to, PreferebceManager. A one-shot Timer
 * posts to a main-thread Handler that half-hides the button with a side-specific animation; a
 * touch reverses it, and the finished edge slide restarts the timer. Until showIconAsNew is
 * called, dragging also shows a bottom overlay with a drop zone that offers to hide the whole
 * floating window.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.logic.DebouncedClickListener;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.PreferebceManager;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class FloatLayout extends FrameLayout {
	
    private View floatRoot;
    private Animation hideLeftAnim;
    private Animation showLeftAnim;
    private Animation hideRightAnim;
    private Animation showRightAnim;
    private boolean hideReady;
    private View inflatedView;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private DebouncedClickListener clickListener;
    private int screenWidth;
    /**
     * Set to 20 in landscape and 12 in portrait. It is not a pixel margin but the factor in the
     * snap step formula: a full-width slide takes about edgeMargin*2 frames.
     */
    private int edgeMargin;
    private float pressX;
    private float downX;
    private LinearLayout mainButton;
    /**
     * Window x at the moment of release; the edge slide starts from here.
     */
    private float releaseX;
    /**
     * Chooses between the frame-by-frame edge slide and direct finger-following in snapToEdge.
     * Every touch event resets it to false, and only a drag release sets it to true.
     */
    private boolean animateMove;
    private float downY;
    private boolean dragging = false;
    private Timer hideTimer;
    private TimerTask hideTask;
    /**
     * Raw screen coordinates of the latest event. On a drag release, rawX is overwritten with the
     * target edge x.
     */
    private float rawX;
    private float rawY;
    private boolean displayRight = false;  // 当前显示在左边还是右边
    private int totalSteps;
    private boolean touching = false;
    /**
     * Checked inside the timer task, so a task already running when stopHideTimer is called does
     * not post a hide.
     */
    private boolean timerStopped;
    /**
     * moveStep counts slide frames from 0. moveDistance is releaseX minus the target x, so it is
     * positive when sliding left and negative when sliding right.
     */
    private int moveStep;
    private float moveDistance;
    /**
     * True while the finger is inside the drop zone during a drag; read on release to decide
     * whether to offer hiding.
     */
    private boolean inTrashZone = false;
	private PopupWindow tipPopup;
	private int statusBarHeight;
	/**
	 * False from the start of an edge slide until one frame after it ends, so a tap during the
	 * slide is not delivered.
	 */
	private boolean clickable = true;
	private PreferebceManager prefs = null;
	/**
	 * True once the half-hide animation has started. The next touch plays the matching show
	 * animation and clears it.
	 */
	private boolean halfHidden = false;
	/**
	 * Set by showIconAsNew. Once true, a drag no longer shows the drop-zone overlay.
	 */
	private boolean hasShown;
	private Activity activity;
	private TextView hintText = null;
	private LinearLayout hintLayout = null;
	private FrameLayout hintContainer = null;

    /**
     * 获取状态栏的高度
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, statusBarHeight = -1;
        // Reads an internal dimen id by reflection and resolves it to pixels. Any reflection or
        // lookup failure is caught, and -1 is returned.
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * 创建悬浮窗并初始化窗口参数
     * @param activity
     * @param layoutParams
     * @param windowManager
     */
    public FloatLayout(Activity activity, WindowManager.LayoutParams layoutParams,
			WindowManager windowManager) {
        super(activity);
        this.activity = activity;
        floatRoot = this;
        this.windowManager = windowManager;
        int id = XResourceUtil.getLayoutId(activity, "sp_float_window");
        inflatedView = LayoutInflater.from(activity).inflate(id, this);
        mainButton = (LinearLayout) inflatedView.findViewById(XResourceUtil.getId(activity, "ll_float_main_btn"));
        this.layoutParams = layoutParams;
        dragging = false;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            edgeMargin = 20;
        } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            edgeMargin = 12;
        }
        statusBarHeight = FloatLayout.getStatusBarHeight(activity);
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        prefs = new PreferebceManager(activity);
		// These writes change the caller's params object in place. The window is neither focusable
		// nor touch-modal, so keys and touches outside the button still reach the activity.
		layoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		layoutParams.gravity = Gravity.LEFT|Gravity.TOP;
		// The start position is the last saved edge-slide target.
		layoutParams.x = (int) prefs.getFloatX();
		layoutParams.y = (int) prefs.getFloatY();
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		hideLeftAnim = AnimationUtils.loadAnimation(activity, XResourceUtil.getAnimId(activity, "sp_widget_half_left"));
		showLeftAnim = AnimationUtils.loadAnimation(activity, XResourceUtil.getAnimId(activity, "sp_widget_re_half_left"));
		hideRightAnim = AnimationUtils.loadAnimation(activity, XResourceUtil.getAnimId(activity, "sp_widget_half_right"));
		showRightAnim = AnimationUtils.loadAnimation(activity, XResourceUtil.getAnimId(activity, "sp_widget_re_half_right"));
		// The restored side decides which hide and show animation pair is used.
		displayRight = prefs.isDisplayRight();
		// The timer starts right away, so the button half-hides shortly after creation unless it
		// is touched.
		startHideTimer();
    }

    /**
     * Runs on the main looper, so messages posted from the Timer thread touch views only on the UI
     * thread. Message 1 half-hides the button, message 2 advances one slide frame, and message 3
     * marks the icon as new.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                	hideReady = true;
                    if (displayRight) {
                    	halfHidden = true;
                        mainButton.startAnimation(hideRightAnim);
                    } else {
                    	halfHidden = true;
                        mainButton.startAnimation(hideLeftAnim);
                    }
                    break;
                case 2:
                	// After the last frame, moveStep equals totalSteps + 1 and one more message
                	// arrives. That message restores clicks here and, through the else branch
                	// below, restarts the hide timer.
                	if (moveStep == totalSteps + 1) {
                		// 贴边完成后恢复可点击
                		clickable = true;
                	}
                	// Example: landscape edgeMargin 20, screenWidth 1920 and a left-half release
                	// at x 480 give moveDistance 480 and totalSteps 20*2*480/1920 = 10. x then
                	// goes 480, 432, ..., 0 over 11 frames, 16 ms apart.
                	totalSteps = (int) (edgeMargin * 2 * Math.abs(moveDistance) / screenWidth);
                   if (moveStep <= totalSteps) {
                       layoutParams.x = (int) (releaseX - moveStep * moveDistance / totalSteps);
                       windowManager.updateViewLayout(floatRoot, layoutParams);
                       moveStep++;
                       handler.postDelayed(new Runnable() {
                           @Override
                           public void run() {
                               handler.sendEmptyMessage(2);
                           }
                       }, 16);
                   } else {
                       startHideTimer();
                   }
                    break;
                case 3:
                	showIconAsNew();
                    break;
            }
        }
    };

    /**
     * 吸边
     */
    private void snapToEdge() {
        // Called during moves with animateMove false to follow the finger, and on release with it
        // true to start the edge slide.
        if (animateMove) {
        	// 移动后不可点击
        	clickable = false;
            moveDistance = releaseX - rawX;
            moveStep = 0;
            // Y stays at the release position; only x animates.
            layoutParams.y = (int) (rawY - downY);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(2);
                }
            }, 16);
        } else {
            // Subtracting the touch offset inside the view keeps the point under the finger fixed
            // relative to the button.
            layoutParams.x = (int) (rawX - downX);
            layoutParams.y = (int) (rawY - downY);
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    public void showIconAsNew() {
        // Persists the flag under the key "isnew" and sets hasShown, which turns off the drop-zone
        // overlay for later drags of this instance.
        XPreferenceUtil.setParam(activity, "isnew", true);
        hasShown = true;
        if (hideReady) {
            if (displayRight) {
            	mainButton.setBackgroundResource(XResourceUtil.getMipmapId(activity, "sp_little_flower"));
            } else {
            	mainButton.setBackgroundResource(XResourceUtil.getMipmapId(activity, "sp_little_flower"));
            }
        } else {
        	mainButton.setBackgroundResource(XResourceUtil.getMipmapId(activity, "sp_little_flower"));
        }
    }

    public void refreshIcon() {
        if (displayRight) {
        	mainButton.setBackgroundResource(XResourceUtil.getMipmapId(activity, "sp_little_flower"));
        } else {
        	mainButton.setBackgroundResource(XResourceUtil.getMipmapId(activity, "sp_little_flower"));
        }
    }
    
    public void showDefaultIcon() {
    	mainButton.setBackgroundResource(XResourceUtil.getMipmapId(activity, "sp_little_flower"));
    }

    // 开始半隐藏定时器
    public void startHideTimer() {
        // The task fires once, 20 ms after scheduling. It posts message 1 only if no touch is in
        // progress and no stop was requested in the meantime.
        timerStopped = false;
        hideTimer = new Timer();
        hideTask = new TimerTask() {
            @Override
            public void run() {
                if (!touching) {
                    if (!timerStopped) {
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        };
        hideTimer.schedule(hideTask, 20);
    }

    // 停止半隐藏定时器
    public void stopHideTimer() {
        // Both references are nulled, so repeated calls do nothing beyond setting the flag.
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

    /**
     * Returns the inner button, not this container.
     */
    public View getView() {
        return mainButton;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // These resets run for every event, so a down or move never starts the edge slide; only
        // the release branch turns it on.
        touching = true;
        animateMove = false;
        releaseX = 0;
        rawX = event.getRawX();
        rawY = event.getRawY();
        // 触摸时重新开始显示
        if (halfHidden) {
        	halfHidden = false;
        	mainButton.startAnimation(displayRight ? showRightAnim : showLeftAnim);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                inTrashZone = false;
                // getX/getY are offsets inside this view. Raw position minus offset gives the
                // window's top-left corner.
                downX = event.getX();
                downY = event.getY();
                // Hiding stays off for the whole gesture. The timer restarts only when the edge
                // slide completes.
                stopHideTimer(); // 停止定时隐藏
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) Math.abs(event.getX() - downX);
                int dy = (int) Math.abs(event.getY() - downY);
                // A 5-pixel slop separates a tap from a drag; movement within it still counts as a
                // click on release.
                if (dx > 5 || dy > 5) {
                    dragging = true;
                    if (hasShown) {
                        refreshIcon();
                        snapToEdge();
                    } else {
                    	// The overlay views are built on each move beyond the slop. The popup is
                    	// created only while none exists, so the first built container is the one
                    	// shown.
                    	hintText = new TextView(activity);
        				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        				hintText.setLayoutParams(params);
        				hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16); // 单位为sp
        				hintText.setTextColor(Color.WHITE);
        				hintText.setText("拖到此处隐藏");
        				hintLayout = new LinearLayout(activity);
        				LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        				p.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        				p.bottomMargin = CommonUtil.getDip(activity, 10);
        				hintLayout.setLayoutParams(p);
        				hintLayout.setOrientation(LinearLayout.VERTICAL);
        				hintLayout.setGravity(Gravity.CENTER);
        				hintLayout.addView(hintText);
        				hintContainer = new FrameLayout(activity);
		    			int color = Color.parseColor("#A0000000");
		    			// The gradient runs from semi-transparent black at the bottom to
		    			// transparent at the top, behind the hint.
		    			GradientDrawable mDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{color,0});
		    			hintContainer.setBackgroundDrawable(mDrawable);
		    			hintContainer.addView(hintLayout);
		    			if (tipPopup == null) {
	        				tipPopup = new PopupWindow(hintContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	        				tipPopup.setFocusable(true);
	        				tipPopup.setTouchable(true);
	        				tipPopup.showAtLocation(hintContainer, Gravity.CENTER, 0, 0);
	        			}
        				WindowManager wm = activity.getWindowManager();  
                        int width = wm.getDefaultDisplay().getWidth();  
                        int height = wm.getDefaultDisplay().getHeight();
                        // Drop zone: within 100 px of the bottom edge and horizontally between
                        // width/2.8 and width/1.6. On a 1080-wide screen that is x from about 386
                        // to 675.
                        if (rawY >= height - 100 && 
                        	rawX >= width/2.8 && 
                        	rawX <= width/1.6) {
                        	inTrashZone = true;
                        } else {
                        	inTrashZone = false;
                        }
                        snapToEdge();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                // The overlay is removed on every release, so it never outlives the gesture.
                if (tipPopup != null) {
                	tipPopup.dismiss();
                	tipPopup = null;
                }
                // 拖动到垃圾区域隐藏悬浮窗
                if (inTrashZone) {
					// This only asks for confirmation. The edge slide below still runs, and the
					// window hides only if the user presses the confirm button.
					final MainDialog dialog = new MainDialog(activity);
					dialog.setCancelIsGone(true);
					dialog.setTipText("是否隐藏悬浮窗(摇晃手机可再次打开)");
					dialog.setCancelText("取消");
					dialog.setOtherText("取消");
					dialog.setConfimText("隐藏");
					dialog.setOnCancelListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setOnOhterListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setOnConfirmListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							FloatWindowManager.getInstance(activity).hide();
						}
					});
					dialog.setCancelable(true);
					dialog.show();
                }
                // Uses integer division: widths 1080 and 1081 both give 540. A release at or left
                // of that point goes to the left edge.
                float x = screenWidth / 2;
                if (dragging) {
                    animateMove = true;
                    pressX = downX;
                    dragging = false;
                    // 判断屏幕两边
                    if (rawX <= x) {
                        // releaseX keeps the window x at release. rawX becomes the target edge: 0
                        // on the left, or screenWidth minus this view's width on the right.
                        releaseX = rawX - downX;
                        rawX = 0;
                        displayRight = false;
                    } else {
                        releaseX = rawX - downX;
                        rawX = screenWidth - floatRoot.getWidth();
                        displayRight = true;
                    }
                    // Saves the target edge rather than the release point, so a new instance
                    // starts already against an edge.
                    prefs.setFloatX(rawX);
                    prefs.setFloatY(rawY - downY);
                    prefs.setDisplayRight(displayRight);
                    snapToEdge();
                } else {
                    if (hasShown) {
                        refreshIcon();
                    }
                    // A tap without a drag reaches the listener only when no edge slide is in
                    // progress.
                    if (clickListener != null && clickable) {
                        clickListener.onClick(this);
                    }
                }
                // Cleared after each release; the next down records fresh offsets.
                downY = 0;
                downX = 0;
                break;
        }
        // Always consumes the event, so the whole gesture stays with this view.
        return true;
    }

    /**
     * 点击事件
     * @param clickListener
     */
    public void setNoDuplicateClickListener(DebouncedClickListener clickListener) {
        // Only one listener is held; a later call replaces it.
        this.clickListener = clickListener;
    }

}
