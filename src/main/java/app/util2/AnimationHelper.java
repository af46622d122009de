/*
 * Shows, hides and emphasizes views with YoYo animations, each gated by the setting read through
 * isAnimationEnabled. With the setting off, the show and hide methods still apply the final
 * visibility at once, so callers reach the same end state either way. Hide animations set GONE or
 * INVISIBLE only in their onEnd callback, so the view stays visible while it animates out.
 */
package app.util2;

import android.animation.Animator;
import android.content.Context;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import settings.AnimationSettings;

public class AnimationHelper {

    private final AnimationSettings settings;

    public AnimationHelper(Context context) {
        // Only the application context is handed to the settings, not the caller's context.
        this.settings = new AnimationSettings(context.getApplicationContext());
    }

    public void showBounceIn(View view) {
        // Visibility is set before the animation so the bounce can be seen; with animations off
        // the view simply appears.
        view.setVisibility(View.VISIBLE);
        if (isAnimationEnabled()) {
            YoYo.with(Techniques.BounceInUp)
                    .duration(400)
                    .playOn(view);
        }
    }
    public void fadeToggle(View view, boolean toggle) {

        if (!isAnimationEnabled()) {
            view.setVisibility(toggle ? View.VISIBLE : View.GONE);
            return;
        }


        // True only when the call changes the state: showing a view that is not VISIBLE, or hiding
        // one that is. An INVISIBLE view counts as hidden, so fadeToggle(view, false) leaves it
        // INVISIBLE rather than GONE.
        boolean shouldAnimate = (toggle && view.getVisibility() != View.VISIBLE)
                || (!toggle && view.getVisibility() == View.VISIBLE);

        if (!shouldAnimate) {
            return;
        }

        if (toggle) {
            view.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInUp)
                    .duration(400)
                    .playOn(view);

        } else {
            // The view keeps its visibility during the fade and becomes GONE only when the
            // animation ends.
            YoYo.with(Techniques.FadeOutDown)
                    .duration(400)
                    .onEnd(animator -> hideAfterAnimation(view, animator))
                    .playOn(view);
        }
    }

    public void slideIn(View view, boolean checkCurrentVisibility) {
        // With checkCurrentVisibility set, an already visible view is left alone so the slide does
        // not replay.
        if (view.getVisibility() == View.VISIBLE && checkCurrentVisibility) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        if (isAnimationEnabled()) {
            YoYo.with(Techniques.SlideInDown)
                    .duration(250)
                    .playOn(view);
        }
    }

    public void slideOut(View view, boolean checkCurrentVisibility, boolean gone) {
        if (view.getVisibility() != View.VISIBLE && checkCurrentVisibility) {
            return;
        }
        if (isAnimationEnabled()) {
            // The final visibility is applied in onEnd; gone picks GONE, which frees the layout
            // space, over INVISIBLE, which keeps it.
            YoYo.with(Techniques.SlideOutUp)
                    .duration(250)
                    .onEnd(animator -> setVisibilityAfterAnimation(view, gone, animator))
                    .playOn(view);
        }
        else {
            view.setVisibility(gone ? View.GONE : View.INVISIBLE);
        }
    }

    public void wobble(View view) {
        if (isAnimationEnabled()) {
            YoYo.with(Techniques.Tada)
                    .duration(200)
                    .playOn(view);
        }
    }

    private static void hideAfterAnimation(View view, Animator animator) {
        view.setVisibility(View.GONE);
    }

    private static void setVisibilityAfterAnimation(View view, boolean gone, Animator animator) {
        view.setVisibility(gone ? View.GONE : View.INVISIBLE);
    }

    public boolean isAnimationEnabled() {
        return settings.isEnabled();
    }

}
