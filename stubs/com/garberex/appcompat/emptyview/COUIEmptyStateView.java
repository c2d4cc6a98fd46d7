// Stand-in for the UI kit's COUIEmptyStateView: an empty or error state, an image over a title, a
// subtitle and an action button, all built in code.
package com.garberex.appcompat.emptyview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coloros.calculator.R;
import com.garberex.appcompat.contextutil.COUIContextUtil;

public class COUIEmptyStateView extends LinearLayout {

    private final ImageView imageView;
    private final TextView actionView;

    public COUIEmptyStateView(Context context) {
        this(context, null);
    }

    public COUIEmptyStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIEmptyStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.COUIEmptyStateView,
                defStyleAttr, 0);
        Drawable image = array.getDrawable(R.styleable.COUIEmptyStateView_couiEmptyImage);
        CharSequence title = array.getText(R.styleable.COUIEmptyStateView_couiEmptyTitle);
        CharSequence subtitle = array.getText(R.styleable.COUIEmptyStateView_couiEmptySubtitle);
        CharSequence action = array.getText(R.styleable.COUIEmptyStateView_couiEmptyActionText);
        array.recycle();
        float density = getResources().getDisplayMetrics().density;

        imageView = new ImageView(context);
        imageView.setImageDrawable(image);
        imageView.setVisibility(image == null ? GONE : VISIBLE);
        addView(imageView, wrap(0));

        TextView titleView = text(context, title, 16,
                COUIContextUtil.getAttrColor(context, android.R.attr.textColorPrimary, 0xDE000000));
        addView(titleView, wrap(Math.round(12 * density)));

        TextView subtitleView = text(context, subtitle, 14,
                COUIContextUtil.getAttrColor(context, android.R.attr.textColorSecondary, 0x8C000000));
        addView(subtitleView, wrap(Math.round(4 * density)));

        actionView = text(context, action, 14,
                COUIContextUtil.getAttrColor(context, com.garberex.appcompat.R.attr.couiColorPrimary,
                        0xFF0066FF));
        int pad = Math.round(8 * density);
        actionView.setPadding(pad, pad, pad, pad);
        actionView.setClickable(true);
        addView(actionView, wrap(Math.round(16 * density)));
    }

    private static TextView text(Context context, CharSequence text, int sizeSp, int color) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        return view;
    }

    private static LayoutParams wrap(int topMargin) {
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        return params;
    }

    /** Runs the image's animation, or fades and scales a still image in. */
    public void playAnimation() {
        Drawable image = imageView.getDrawable();
        if (image instanceof Animatable) {
            ((Animatable) image).start();
            return;
        }
        imageView.animate().cancel();
        imageView.setAlpha(0f);
        imageView.setScaleX(0.8f);
        imageView.setScaleY(0.8f);
        imageView.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(300L).start();
    }

    /** Handles clicks on the action button. */
    public void setOnButtonClickListener(View.OnClickListener listener) {
        actionView.setOnClickListener(listener);
    }
}
