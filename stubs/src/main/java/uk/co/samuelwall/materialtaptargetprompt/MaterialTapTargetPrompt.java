// Stand-in for the MaterialTapTargetPrompt library, whose served versions lack the
// builder methods the app calls: show() lays an overlay in the given colour over the
// activity's content, marks the target with a lighter circle and shows the two texts;
// a tap removes it and tells the listener whether the target was tapped.
package uk.co.samuelwall.materialtaptargetprompt;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialTapTargetPrompt {

    public interface OnHidePromptListener {
        void onHidePrompt(MotionEvent event, boolean tappedTarget);

        void onHidePromptComplete();
    }

    public static class Builder {
        private final Activity activity;
        private View target;
        private int backgroundColour = Color.DKGRAY;
        private String primaryText;
        private Typeface primaryTypeface;
        private String secondaryText;
        private Typeface secondaryTypeface;
        private OnHidePromptListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTarget(View target) {
            this.target = target;
            return this;
        }

        public Builder setBackgroundColourFromRes(int colourResId) {
            backgroundColour = ContextCompat.getColor(activity, colourResId);
            return this;
        }

        public Builder setPrimaryText(String text) {
            primaryText = text;
            return this;
        }

        public Builder setPrimaryTextTypeface(Typeface typeface) {
            primaryTypeface = typeface;
            return this;
        }

        public Builder setSecondaryText(String text) {
            secondaryText = text;
            return this;
        }

        public Builder setSecondaryTextTypeface(Typeface typeface) {
            secondaryTypeface = typeface;
            return this;
        }

        public Builder setOnHidePromptListener(OnHidePromptListener listener) {
            this.listener = listener;
            return this;
        }

        public MaterialTapTargetPrompt show() {
            return new MaterialTapTargetPrompt(this);
        }
    }

    private final View target;
    private final FrameLayout overlay;

    private MaterialTapTargetPrompt(final Builder b) {
        target = b.target;
        final Paint focal = new Paint(Paint.ANTI_ALIAS_FLAG);
        focal.setColor(Color.argb(110, 255, 255, 255));
        overlay = new FrameLayout(b.activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                Rect r = targetBounds();
                if (!r.isEmpty()) {
                    float radius = Math.max(r.width(), r.height()) / 2f + 16 * getResources().getDisplayMetrics().density;
                    canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), radius, focal);
                }
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    boolean tappedTarget = targetBounds().contains((int) event.getX(), (int) event.getY());
                    ((ViewGroup) getParent()).removeView(this);
                    if (b.listener != null) {
                        b.listener.onHidePrompt(event, tappedTarget);
                        // onHidePromptComplete follows onHidePrompt at once, with no hide
                        // animation between them. The library calls it only once its hide
                        // animation has ended.
                        b.listener.onHidePromptComplete();
                    }
                }
                return true;
            }
        };
        overlay.setWillNotDraw(false);
        overlay.setBackgroundColor(b.backgroundColour);

        LinearLayout texts = new LinearLayout(b.activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (24 * b.activity.getResources().getDisplayMetrics().density);
        texts.setPadding(pad, pad, pad, pad);
        texts.addView(textView(b, b.primaryText, b.primaryTypeface, 22));
        texts.addView(textView(b, b.secondaryText, b.secondaryTypeface, 16));
        overlay.addView(texts, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        ViewGroup content = b.activity.findViewById(android.R.id.content);
        content.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static TextView textView(Builder b, String text, Typeface typeface, int sizeSp) {
        TextView view = new TextView(b.activity);
        view.setText(text);
        view.setTypeface(typeface);
        view.setTextSize(sizeSp);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    // The target's bounds relative to the overlay; empty when there is no target or it is not laid out yet.
    private Rect targetBounds() {
        Rect r = new Rect();
        if (target == null || target.getWidth() == 0 || target.getHeight() == 0) {
            return r;
        }
        int[] t = new int[2];
        int[] o = new int[2];
        target.getLocationInWindow(t);
        overlay.getLocationInWindow(o);
        r.set(t[0] - o[0], t[1] - o[1], t[0] - o[0] + target.getWidth(), t[1] - o[1] + target.getHeight());
        return r;
    }
}
