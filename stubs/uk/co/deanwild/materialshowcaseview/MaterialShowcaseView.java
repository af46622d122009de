// Stand-in for uk.co.deanwild.materialshowcaseview.MaterialShowcaseView (library
// "MaterialShowcaseView" by deanwild), which no registry serves. Only the members the project calls.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.deanwild.materialshowcaseview.shape.Shape;

/**
 * A dimmed overlay over the whole activity with a hole around one target view, a line of text and
 * a dismiss button. A showcase given a single-use id is shown once: after it is dismissed, showing
 * it again does nothing.
 */
public class MaterialShowcaseView extends FrameLayout {
    private static final String PREFS_NAME = "material_showcaseview_prefs";
    private static final String STATUS_PREFIX = "status_";

    private final Activity activity;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final LinearLayout contentBox;
    private final TextView contentTextView;
    private final TextView dismissButton;
    private View target;
    private Shape shape;
    private int maskColour = Color.argb(0xDD, 0, 0, 0);
    private long delayMillis;
    private String singleUseId;
    private Bitmap maskBitmap;

    MaterialShowcaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        setClickable(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        contentBox = new LinearLayout(activity);
        contentBox.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        contentBox.setPadding(padding, padding, padding, padding);
        contentTextView = new TextView(activity);
        contentTextView.setTextColor(Color.WHITE);
        dismissButton = new TextView(activity);
        dismissButton.setTextColor(Color.WHITE);
        dismissButton.setPadding(0, padding, 0, 0);
        dismissButton.setOnClickListener(v -> dismiss());
        contentBox.addView(contentTextView);
        contentBox.addView(dismissButton);
        addView(contentBox, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private boolean hasFired() {
        return singleUseId != null && prefs(activity).getBoolean(STATUS_PREFIX + singleUseId, false);
    }

    /** Adds the overlay to the activity after the delay, unless a single-use showcase has fired. */
    private void showNow() {
        // The overlay is added at once, without the fade-in the library plays by default.
        if (hasFired() || activity.isFinishing() || getParent() != null) {
            return;
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Removes the overlay; a single-use showcase is recorded so that it is not shown again. */
    private void dismiss() {
        if (singleUseId != null) {
            prefs(activity).edit().putBoolean(STATUS_PREFIX + singleUseId, true).apply();
        }
        // The overlay is removed at once, without the library's fade-out.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private int[] targetCentre() {
        int[] target = new int[2];
        int[] self = new int[2];
        this.target.getLocationInWindow(target);
        getLocationInWindow(self);
        return new int[]{target[0] - self[0] + this.target.getWidth() / 2,
                target[1] - self[1] + this.target.getHeight() / 2};
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (target == null) {
            return;
        }
        // The text goes below the hole when the target is in the upper half, above it otherwise.
        int[] centre = targetCentre();
        int holeHalf = (shape != null ? shape.getHeight() : target.getHeight()) / 2;
        int boxHeight = contentBox.getMeasuredHeight();
        int boxTop = centre[1] < getHeight() / 2 ? centre[1] + holeHalf : centre[1] - holeHalf - boxHeight;
        boxTop = Math.max(0, Math.min(getHeight() - boxHeight, boxTop));
        contentBox.layout(0, boxTop, right - left, boxTop + boxHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        if (maskBitmap == null || maskBitmap.getWidth() != getWidth() || maskBitmap.getHeight() != getHeight()) {
            maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas maskCanvas = new Canvas(maskBitmap);
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        maskCanvas.drawColor(maskColour);
        // With no shape set, no hole is cut and the whole activity stays dimmed, unlike the
        // library, whose builder falls back to a circle around the target.
        if (target != null && shape != null) {
            int[] centre = targetCentre();
            shape.draw(maskCanvas, clearPaint, centre[0], centre[1]);
        }
        canvas.drawBitmap(maskBitmap, 0, 0, null);
    }

    /** Builds and shows a {@link MaterialShowcaseView}. */
    public static class Builder {
        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setShape(Shape shape) {
            showcaseView.shape = shape;
            return this;
        }

        public Builder setDismissText(CharSequence dismissText) {
            showcaseView.dismissButton.setText(dismissText);
            return this;
        }

        public Builder setContentText(CharSequence contentText) {
            showcaseView.contentTextView.setText(contentText);
            return this;
        }

        public Builder setDelay(int delayMillis) {
            showcaseView.delayMillis = delayMillis;
            return this;
        }

        /** Shows this showcase only until it is first dismissed; the id names it across runs. */
        public Builder singleUse(String showcaseId) {
            showcaseView.singleUseId = showcaseId;
            return this;
        }

        public MaterialShowcaseView show() {
            MaterialShowcaseView view = showcaseView;
            View anchor = view.activity.getWindow().getDecorView();
            anchor.postDelayed(view::showNow, view.delayMillis);
            return view;
        }
    }
}
