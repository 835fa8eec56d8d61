/*
 * Base class for alert dialogs built on one shared layout. Subclasses supply a content view, an
 * optional size, left and right button events and a close listener, and initView wires them into
 * the layout when the view is created. A button is shown only if its Event has non-empty text.
 * setupDialogSize uses the subclass size when getLayoutParams returns non-null, and onViewCreated
 * dismisses any instance shown without arguments.
 */
package com.xd.sdk.common.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.xd.sdk.common.AppResources;
import com.xd.sdk.common.utils.Res;
import com.xd.sdk.core.ui.BaseDialogFragment;
import com.xd.sdk.core.utils.ActivityUtils;

public abstract class AbstractAlertDialog extends BaseDialogFragment {
    
    /**
     * -----------------------------------------------------------------------------------------------------------------
     * AbstractAlertDialog 是通用对话框
     * 继承自 AbstractAlertDialog 的对话框可以自由设置 content、尺寸，以及左右按钮的名字和点击事件
     * -----------------------------------------------------------------------------------------------------------------
     */

    @Override
    public int getLayoutResId() {
        return AppResources.layout.tds_alert;
    }

    @Override
    public void initView(@NonNull View rootView) {
        Activity activity = getActivity();
        // Stops before touching views if the host activity is gone, because the button lookups
        // below need the activity to resolve ids by name.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        ImageView iv_back = (ImageView) rootView.findViewById(AppResources.id.iv_close);
        TextView tv_alert_left = (TextView) rootView.findViewById(Res.getViewId(activity, "tv_alert_left"));
        TextView tv_alert_right = (TextView) rootView.findViewById(Res.getViewId(activity, "tv_alert_right"));
        LinearLayout ll_content_container = (LinearLayout) rootView.findViewById(AppResources.id.ll_content_container);

        // leftEvent() is called up to four times here, so the text and listener come from the same
        // object only if it returns the same Event on each call.
        if (leftEvent() != null && !TextUtils.isEmpty(leftEvent().text)) {
            tv_alert_left.setText(leftEvent().text);
            tv_alert_left.setOnClickListener(leftEvent().listener);
            tv_alert_left.setVisibility(View.VISIBLE);
        } else {
            tv_alert_left.setVisibility(View.GONE);
        }

        if (rightEvent() != null && !TextUtils.isEmpty(rightEvent().text)) {
            tv_alert_right.setText(rightEvent().text);
            tv_alert_right.setOnClickListener(rightEvent().listener);
            tv_alert_right.setVisibility(View.VISIBLE);
        } else {
            tv_alert_right.setVisibility(View.GONE);
        }

        // With no close listener, no click handler is set on the close icon here.
        if (closeEvent() != null) {
            iv_back.setOnClickListener(closeEvent());
        }

        // getContentView is also called twice; the second result is inserted at index 0, before
        // any children already in the container.
        if (getContentView()!=null){
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
           ll_content_container.addView(getContentView(),0,params);
        }
    }

    public abstract View getContentView();

    /**
     * 返回 [宽, 高] 数组作为对话框尺寸
     * 返回 null 时使用默认尺寸
     * */
    public abstract int[] getLayoutParams(); 
    
    /**
     * 左侧按钮事件
     * @return Event
     */
    public abstract Event leftEvent();

    /**
     * 右侧按钮事件
     * @return Event
     */
    public abstract Event rightEvent();

    public abstract View.OnClickListener closeEvent();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An instance created without arguments is dismissed at once, so callers must set
        // arguments, even empty ones. Dismissal allowing state loss also works after state is
        // saved.
        if (getArguments() == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    protected void setupDialogSize(int width, int height) {
        // The array must hold width at index 0 and height at index 1.
        if (getLayoutParams()!=null){
            super.setupDialogSize(getLayoutParams()[0],getLayoutParams()[1]);
            return;
        }
        super.setupDialogSize(width, height);
    }

    /**
     * Pairs a button label with its click listener; the package-private fields are read by
     * initView.
     */
    static public class Event {
        String text;
        View.OnClickListener listener;

        public Event(String text, View.OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }
    }

    public interface AlertClickCallback {
        void onLeftClick();

        void onRightClick();

        void onCloseClick();
    }
}
