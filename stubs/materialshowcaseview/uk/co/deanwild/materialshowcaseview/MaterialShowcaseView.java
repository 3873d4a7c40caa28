// Replacement of the help-overlay library uk.co.deanwild:materialshowcaseview, which no registry
// serves: only the members this app calls, written from its callers.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Darkens the screen but for a circle or rectangle around the target, with a text beside it. A tap
 * dismisses it. With a single-use id it shows once, until resetAll.
 */
public class MaterialShowcaseView extends FrameLayout {
    private static final String PREFERENCES = "material_showcaseview_prefs";

    private View target;
    private boolean circle = true;
    private int maskColour = Color.argb(181, 0, 0, 0);
    private String singleUseId;
    private final List<IShowcaseListener> listeners = new ArrayList<>();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextView contentTextView;
    private final TextView dismissTextView;

    public MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(48, 48, 48, 48);
        contentTextView = new TextView(context);
        contentTextView.setTextColor(Color.WHITE);
        contentTextView.setTextSize(18);
        dismissTextView = new TextView(context);
        dismissTextView.setTextColor(Color.WHITE);
        dismissTextView.setTextSize(16);
        dismissTextView.setPadding(0, 32, 0, 0);
        texts.addView(contentTextView);
        texts.addView(dismissTextView);
        addView(texts, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        setOnClickListener(view -> dismiss());
    }

    public static void resetAll(Context context) {
        preferences(context).edit().clear().apply();
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean hasFired() {
        return singleUseId != null && preferences(getContext()).getBoolean(singleUseId, false);
    }

    public void addShowcaseListener(IShowcaseListener listener) {
        listeners.add(listener);
    }

    /**
     * Lays the overlay over the activity's window; false when a single-use overlay already showed.
     */
    public boolean show(Activity activity) {
        if (hasFired()) {
            return false;
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (IShowcaseListener listener : new ArrayList<>(listeners)) {
            listener.onShowcaseDisplayed(this);
        }
        return true;
    }

    private void dismiss() {
        if (singleUseId != null) {
            preferences(getContext()).edit().putBoolean(singleUseId, true).apply();
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        for (IShowcaseListener listener : new ArrayList<>(listeners)) {
            listener.onShowcaseDismissed(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path mask = new Path();
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (target != null && target.isShown()) {
            int[] targetLocation = new int[2];
            int[] ownLocation = new int[2];
            target.getLocationInWindow(targetLocation);
            getLocationInWindow(ownLocation);
            RectF hole = new RectF(targetLocation[0] - ownLocation[0], targetLocation[1] - ownLocation[1],
                    targetLocation[0] - ownLocation[0] + target.getWidth(), targetLocation[1] - ownLocation[1] + target.getHeight());
            if (circle) {
                mask.addCircle(hole.centerX(), hole.centerY(), Math.max(hole.width(), hole.height()) / 2 + 16, Path.Direction.CW);
            } else {
                mask.addRect(hole, Path.Direction.CW);
            }
        }
        maskPaint.setColor(maskColour);
        canvas.drawPath(mask, maskPaint);
    }

    public static class Builder {
        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            view.contentTextView.setText(text);
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            view.dismissTextView.setText(text);
            return this;
        }

        public Builder setMaskColour(int colour) {
            view.maskColour = colour;
            return this;
        }

        public Builder withCircleShape() {
            view.circle = true;
            return this;
        }

        public Builder withRectangleShape() {
            view.circle = false;
            return this;
        }

        public Builder singleUse(String id) {
            view.singleUseId = id;
            return this;
        }

        public MaterialShowcaseView build() {
            return view;
        }
    }
}
