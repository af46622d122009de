package callbutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The answer button of the incoming-call screen: a green disc that reports taps to its
 * CallButtonClickListener and pulses (grows and shrinks) between start() and stop().
 */
public class CallView extends View {

    /**
     * onDraw also divides the radius by this, so the disc fills the view at full pulse. A 100 px
     * view is drawn with a radius of about 43.5 px, which grows to 50 px at scale 1.15.
     */
    private static final float PULSE_SCALE = 1.15f;
    private static final long PULSE_DURATION_MS = 800;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CallButtonClickListener callButtonClickListener;
    private ValueAnimator pulse;

    public CallView(Context context) {
        super(context);
        paint.setColor(Color.rgb(52, 199, 89));
        setOnClickListener(v -> {
            if (callButtonClickListener != null) {
                callButtonClickListener.onCallButtonClicked();
            }
        });
    }

    public void setCallButtonClickListener(CallButtonClickListener listener) {
        this.callButtonClickListener = listener;
    }

    /** Starts the pulse; a running pulse keeps going. */
    public void start() {
        // Without this check a second animator would run alongside the first.
        if (pulse != null) {
            return;
        }
        pulse = ValueAnimator.ofFloat(1f, PULSE_SCALE);
        pulse.setDuration(PULSE_DURATION_MS);
        // It goes 1 to 1.15 in 800 ms and back, over and over, until stop().
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.addUpdateListener(animation -> {
            float scale = (float) animation.getAnimatedValue();
            setScaleX(scale);
            setScaleY(scale);
        });
        pulse.start();
    }

    /** Stops the pulse and returns to normal size. */
    public void stop() {
        if (pulse != null) {
            pulse.cancel();
            // Cleared so that start() can build a new pulse.
            pulse = null;
        }
        // Cancelling leaves the scale wherever the pulse was, so it is reset here.
        setScaleX(1f);
        setScaleY(1f);
    }

    /** Stops the pulse and forgets the listener, for a button that is being thrown away. */
    public void release() {
        stop();
        callButtonClickListener = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animator once the view leaves the window.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f / PULSE_SCALE;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
