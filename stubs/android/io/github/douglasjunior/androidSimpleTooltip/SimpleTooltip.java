/*
 * Small working replacement of the android-simple-tooltip library's SimpleTooltip (not served
 * here), with the members the live show calls: a PopupWindow holding the content view, shown
 * beside its anchor view on the side that the gravity names, dismissed on a touch outside and/or
 * inside as the builder says, with show and dismiss listeners. It draws no arrow, overlay or
 * animation.
 */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class SimpleTooltip implements PopupWindow.OnDismissListener {

    private final View anchorView;
    private final View contentView;
    private final int gravity;
    private final OnDismissListener onDismissListener;
    private final OnShowListener onShowListener;
    private final PopupWindow popupWindow;
    private boolean dismissed;

    private SimpleTooltip(Builder builder) {
        anchorView = builder.anchorView;
        contentView = builder.contentView;
        gravity = builder.gravity;
        onDismissListener = builder.onDismissListener;
        onShowListener = builder.onShowListener;

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // An outside-touchable popup window dismisses itself on a touch outside it.
        popupWindow.setOutsideTouchable(builder.dismissOnOutsideTouch);
        final boolean dismissOnInsideTouch = builder.dismissOnInsideTouch;
        popupWindow.setTouchInterceptor((v, event) -> {
            if (dismissOnInsideTouch && event.getAction() == MotionEvent.ACTION_UP) {
                dismiss();
                return true;
            }
            return false;
        });
        popupWindow.setOnDismissListener(this);
    }

    public <T extends View> T findViewById(int id) {
        return contentView.findViewById(id);
    }

    public void show() {
        if (dismissed) {
            throw new IllegalArgumentException("Tooltip has been dismissed.");
        }
        int[] anchor = new int[2];
        anchorView.getLocationOnScreen(anchor);
        // The tooltip is measured and placed once, at show time, with no margin or arrow offset;
        // the library instead sets the popup's position again after its layout pass.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        int x = anchor[0] + (anchorView.getWidth() - width) / 2;
        int y = anchor[1] + (anchorView.getHeight() - height) / 2;
        switch (gravity) {
            case Gravity.TOP:
                y = anchor[1] - height;
                break;
            case Gravity.BOTTOM:
                y = anchor[1] + anchorView.getHeight();
                break;
            case Gravity.START:
                x = anchor[0] - width;
                break;
            case Gravity.END:
                x = anchor[0] + anchorView.getWidth();
                break;
            default:
                break;
        }
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
        if (onShowListener != null) {
            onShowListener.onShow(this);
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        if (!dismissed) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        dismissed = true;
        if (onDismissListener != null) {
            onDismissListener.onDismiss(this);
        }
    }

    public interface OnDismissListener {
        void onDismiss(SimpleTooltip tooltip);
    }

    public interface OnShowListener {
        void onShow(SimpleTooltip tooltip);
    }

    public static class Builder {

        private final Context context;
        private View anchorView;
        private View contentView;
        private int gravity = Gravity.BOTTOM;
        private boolean dismissOnInsideTouch = true;
        private boolean dismissOnOutsideTouch = true;
        private OnDismissListener onDismissListener;
        private OnShowListener onShowListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        /** The content is inflated from this layout. */
        public Builder contentView(int layoutId) {
            this.contentView = LayoutInflater.from(context).inflate(layoutId, null, false);
            return this;
        }

        /** One of Gravity.CENTER, START, END, TOP or BOTTOM: the side of the anchor it shows on. */
        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismissOnInsideTouch) {
            this.dismissOnInsideTouch = dismissOnInsideTouch;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismissOnOutsideTouch) {
            this.dismissOnOutsideTouch = dismissOnOutsideTouch;
            return this;
        }

        public Builder onDismissListener(OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public Builder onShowListener(OnShowListener onShowListener) {
            this.onShowListener = onShowListener;
            return this;
        }

        public SimpleTooltip build() {
            if (context == null) {
                throw new IllegalArgumentException("Context not specified.");
            }
            if (anchorView == null) {
                throw new IllegalArgumentException("Anchor view not specified.");
            }
            // A content view is required here; the library falls back to a plain TextView when
            // none is given.
            if (contentView == null) {
                throw new IllegalArgumentException("Content view not specified.");
            }
            switch (gravity) {
                case Gravity.CENTER:
                case Gravity.TOP:
                case Gravity.BOTTOM:
                case Gravity.START:
                case Gravity.END:
                    break;
                default:
                    throw new IllegalArgumentException("Gravity must be CENTER, START, END, TOP or BOTTOM.");
            }
            return new SimpleTooltip(this);
        }
    }
}
