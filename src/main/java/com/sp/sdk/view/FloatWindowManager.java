/*
 * Shows a floating button over the given activity through the WindowManager, and opens a side menu
 * popup when it is tapped; each menu entry closes the popup and opens a web page or a native
 * dialog. One shared instance owns a single layoutParams object, which FloatLayout and the Android
 * 9+ width swap both change in place. Calls run in this order: show() attaches the button, a tap
 * builds and binds a fresh popup, dismissPopup() restores the button, and hide() detaches
 * everything.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.logic.DebouncedClickListener;
import com.sp.sdk.logic.UrlConfig;
import com.sp.sdk.utils.ButtonUtil;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.PreferebceManager;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

public class FloatWindowManager {
    /**
     * Created lazily by getInstance and reset by clearInstance; it keeps the activity that was
     * passed first.
     */
    private static FloatWindowManager instance = null;
    /**
     * This one object is passed to FloatLayout and to every updateViewLayout call, so changes to y
     * or width made anywhere show up in the attached window.
     */
    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    /**
     * Guards addView and removeView, so repeated show() or hide() calls do nothing until the state
     * flips.
     */
    private boolean added = false;

    private int edgeMargin = 20;
    FloatLayout floatLayout;
    private boolean visible = true;

    private PopupWindow popupWindow;
    private View popupView;
    private boolean displayRight;
    private PreferebceManager preferenceManager;

    private Activity activity;
    private WindowManager windowManager;
    private String stateOne;
    private String stateTwo;
    private String stateThree;
    private String stateFour;
    /**
     * Holds the button window's width from before it was widened to the popup's width on Android
     * 9+; dismissPopup writes it back.
     */
    private int savedWidth;
    private AnimationDrawable flowerAnimation;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        }
    };


    public FloatWindowManager(Activity activity) {
        this.activity = activity;
        preferenceManager = new PreferebceManager(activity);
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * After the first creation the activity argument is ignored until clearInstance nulls the
     * field.
     */
    public static FloatWindowManager getInstance(Activity activity) {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager(activity);
                }
            }
        }
        return instance;
    }

    /**
     * On Android 9+ this updates floatLayout with no null check, so it expects the button to still
     * be attached; it undoes the transparent, widened state set when the popup opened, closes the
     * popup, then restarts the button's hide timer.
     */
    private void dismissPopup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            layoutParams.width = savedWidth;
            windowManager.updateViewLayout(floatLayout, layoutParams);
            floatLayout.getView().setBackgroundResource(XResourceUtil.getMipmapId(activity, "sp_little_flower"));
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if(floatLayout != null){
            floatLayout.startHideTimer();
        }


    }

    /**
     * Must run after popupView has been inflated; views are looked up by resource name, so both
     * the left and right layouts need every one of these ids.
     */
    private void bindPopupListeners() {

        RelativeLayout floatAccount = popupView.findViewById(XResourceUtil.getId(activity, "ll_float_account"));
        LinearLayout floatPackage = popupView.findViewById(XResourceUtil.getId(activity, "ll_float_package"));
        LinearLayout floatShare = popupView.findViewById(XResourceUtil.getId(activity, "ll_float_share"));

        LinearLayout floatCustomer = popupView.findViewById(XResourceUtil.getId(activity, "ll_float_setting"));//客服
        LinearLayout mainBtn = popupView.findViewById(XResourceUtil.getId(activity, "ll_float_main_btn"));
        LinearLayout floatApp = popupView.findViewById(XResourceUtil.getId(activity, "ll_float_app"));
        LinearLayout floatTask = popupView.findViewById(XResourceUtil.getId(activity, "ll_float_task"));


        // 启动主图标动画
        ImageView floatIcon = popupView.findViewById(XResourceUtil.getId(activity, "iv_float_icon"));
        // The icon's drawable is cast directly, so the popup layouts must give iv_float_icon an
        // AnimationDrawable; hide() stops this same animation.
        flowerAnimation = (AnimationDrawable) floatIcon.getDrawable();
        flowerAnimation.start();

        floatShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFloatClick(v);
            }
        });

        mainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });


        // A native status of 0 opens the user center as a web page; any other value opens the
        // native UserCenterDialog.
        floatAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFloatClick(v);
                if (MasterAPI.getInstance().getNativeStatus() == 0) {
                    XCommUtil.startWebViewActivity(activity, "", UrlConfig.userCenterPath, "spsdk", SPWebviewActivity.class);
                } else {
                    new UserCenterDialog(activity).show();
                }

            }
        });


        floatApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // 我的礼包
        floatPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For example, a game id of 1001 gives gameGiftCardListPath + "1001?sdk=3".
                String game_id = MasterAPI.getInstance().getGameParams().getGameId();
                onFloatClick(v);
                XCommUtil.startWebViewActivity(activity, activity.getString(XResourceUtil.getStringId(activity, "title_package")), UrlConfig.gameGiftCardListPath + game_id+"?sdk=3", "spsdk", SPWebviewActivity.class);
            }
        });


        // 客服路径
        floatCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFloatClick(v);
                // Same switch as the account entry: 0 opens the web customer service page,
                // anything else opens CustomerDialog.
                if(MasterAPI.getInstance().getNativeStatus() == 0){
                    MasterAPI.getInstance().getGameParams();
                    onFloatClick(v);
                    XCommUtil.startWebViewActivity(activity, "", UrlConfig.customerServicePath, "spsdk", SPWebviewActivity.class);

                }else {
                    new CustomerDialog(activity).show();
                }

            }
        });


        floatTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFloatClick(v);

                // 任务列表
                MasterAPI.getInstance().getGameParams().getGameId();
                onFloatClick(v);
                XCommUtil.startWebViewActivity(activity,"", UrlConfig.taskListPath, "spsdk", SPWebviewActivity.class);
            }
        });


    }

    /**
     * 清除单例引用
     */
    public void clearInstance() {
        // It does not hide or detach the current button; the next getInstance call builds a new
        // manager.
        instance = null;
    }

    /**
     * The fast-repeat check is keyed by the view id, so only a tap that is not a quick repeat
     * dismisses the popup; callers still launch their page either way.
     */
    public void onFloatClick(View v) {
        if (!ButtonUtil.isFastDoubleClick(v.getId())) {
            dismissPopup();
        }

    }

    /**
     * Each tap rebuilds the popup from scratch; if one is already open it is closed first, and the
     * hide timer that dismissPopup restarts is stopped again while the new menu is shown.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public  void onSafeClick(View v) {
            if (popupWindow != null) {
                dismissPopup();
                floatLayout.stopHideTimer();
            }
            floatLayout.showDefaultIcon();

            // The side is read again from preferences on every tap, so moving the button between
            // edges changes which layout and animation are used.
            displayRight = preferenceManager.isDisplayRight();
            if (displayRight) {
                popupView = View.inflate(activity, XResourceUtil.getLayoutId(activity, "sp_float_popup_window_right"), null);
            } else {
                popupView = View.inflate(activity, XResourceUtil.getLayoutId(activity, "sp_float_popup_window_left"), null);
            }

            bindPopupListeners();

            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setTouchable(true);
            popupWindow.setClippingEnabled(false);
            // Android 9 及以上：悬浮窗背景置透明，宽度改为弹窗宽度
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The popup's width is only known after layout, so the resize is posted to run
                // once popupView has been measured; savedWidth is captured just before the width
                // is overwritten.
                popupView.post(new Runnable() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void run() {
                        floatLayout.getView().setBackground(new ColorDrawable(Color.TRANSPARENT));
                        savedWidth = layoutParams.width;
                        layoutParams.width = popupView.getWidth();
                        windowManager.updateViewLayout(floatLayout, layoutParams);
                    }
                });
            }
            if (displayRight) {
                popupWindow.setAnimationStyle(XResourceUtil.getStyleId(activity, "sp_popupWindowRightAnimation"));
                // The popup is anchored to the floating window's token with zero offsets and is
                // placed by gravity alone, on the same edge as the button.
                popupWindow.showAtLocation(floatLayout, Gravity.RIGHT, 0, 0);

            } else {
                popupWindow.setAnimationStyle(XResourceUtil.getStyleId(activity, "sp_popupWindowAnimation"));
                popupWindow.showAtLocation(floatLayout, Gravity.LEFT, 0, 0);
            }
        }
    };

    public void show() {
        if (!added) {
            floatLayout = new FloatLayout(activity, layoutParams, windowManager);
            floatLayout.setNoDuplicateClickListener(clickListener);
            // Places the button at two thirds of the screen height; for example, a height of 1920
            // gives y = 1280.
            layoutParams.y = CommonUtil.getHeightMetrics(activity) * 2 / 3;
            windowManager.addView(floatLayout, layoutParams);
            added = true;
            // Reset only when the button is newly attached, not on repeated show() calls.
            stateOne = "0";
            stateTwo = "0";
            stateThree = "0";
            stateFour = "0";
        }
    }

    public void hide() {
        // This flag is cleared even when the button was never shown.
        XPreferenceUtil.setParam(activity, "isnew", false);
        if (added) {
            if (flowerAnimation != null && flowerAnimation.isRunning()) {
                flowerAnimation.stop();
            }
            // The popup is dismissed directly rather than through dismissPopup, because that path
            // would update the layout of a view that is about to be removed.
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            if (floatLayout != null) {
                floatLayout.stopHideTimer();
                windowManager.removeView(floatLayout);
            }
            added = false;
        }

    }


}
