/*
 * Builds a two-button alert dialog from a fixed layout and leaves its button texts, listeners,
 * body view and size to subclasses through abstract methods. initView binds the left and right
 * events and the close listener, hiding a button whose event is missing, and inserts the body view
 * at the top of the content container. onViewCreated dismisses the dialog when no arguments were
 * set, and setupDialogSize lets a subclass override the size it is given.
 */
package com.xd.intl.common.widget;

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

import com.xd.intl.common.R_2;
import com.xd.intl.common.base.BaseDialogFragment;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.Res;

public abstract class AbstractAlertDialog extends BaseDialogFragment {

    public interface AlertClickCallback {
        void onLeftClick();
        void onRightClick();
        void onCloseClick();
    }

    /**
     * Pairs a button label with its click listener; initView reads both fields directly, and a
     * null or empty text hides the button so its listener is never attached.
     */
    public static class Event {
        String text;
        View.OnClickListener listener;
        public Event(String str, View.OnClickListener l) {
            text = str;
            listener = l;
        }
    }

    @Override
    public int getLayoutResId() {
        return R_2.layout.tds_alert;
    }

    @Override
    public void initView(@NonNull View view) {
        Activity activity = getActivity();
        // Returns before any view lookup when ActivityUtils.isActivityNotAlive reports the host
        // activity, leaving the inflated layout unbound.
        if (ActivityUtils.isActivityNotAlive(activity))
            return;
        ImageView closeView = (ImageView) view.findViewById(R_2.id.iv_close);
        TextView leftView = (TextView) view.findViewById(Res.getViewId(activity, "tv_alert_left"));
        TextView rightView = (TextView) view.findViewById(Res.getViewId(activity, "tv_alert_right"));
        LinearLayout container = (LinearLayout)view.findViewById(R_2.id.ll_content_container);
        // Each button is shown only when its event is non-null with non-empty text; leftEvent() is
        // called up to four times here, so it should return the same Event each time.
        if (leftEvent() != null && !TextUtils.isEmpty(leftEvent().text)) {
            leftView.setText(leftEvent().text);
            leftView.setOnClickListener(leftEvent().listener);
            leftView.setVisibility(View.VISIBLE);
        } else {
            leftView.setVisibility(View.GONE);
        }
        if (rightEvent() != null && !TextUtils.isEmpty(rightEvent().text)) {
            rightView.setText(rightEvent().text);
            rightView.setOnClickListener(rightEvent().listener);
            rightView.setVisibility(View.VISIBLE);
        } else {
            rightView.setVisibility(View.GONE);
        }
        // With a null closeEvent the close icon stays in the layout but gets no listener.
        if (closeEvent() != null) {
            closeView.setOnClickListener(closeEvent());
        }
        // Index 0 puts the body view above any children the container already holds, filling its
        // width and wrapping its height.
        if (getContentView() != null) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            container.addView(getContentView(), 0, lp);
        }
    }

    /**
     * A null Event or text hides that button, a null content view adds no body, and a null
     * layout-params array keeps the size passed to setupDialogSize.
     */
    public abstract View.OnClickListener closeEvent();
    public abstract Event leftEvent();
    public abstract Event rightEvent();
    public abstract View getContentView();
    public abstract int[] getLayoutParams();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A dialog shown without setArguments is closed at once, so callers must set a Bundle,
        // even an empty one; the state-loss variant avoids an exception if the fragment's state is
        // already saved.
        if (getArguments() == null)
            dismissAllowingStateLoss();
    }

    @Override
    protected void setupDialogSize(int width, int height) {
        // A non-null array must hold at least two values, read as width then height; {600, 400}
        // replaces the incoming size with 600 by 400, while a one-element array throws
        // ArrayIndexOutOfBoundsException.
        if (getLayoutParams() != null) {
            width = getLayoutParams()[0];
            height = getLayoutParams()[1];
        }
        super.setupDialogSize(width, height);
    }
}
