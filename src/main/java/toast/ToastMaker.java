/*
 * Wraps Toast.makeText in static helpers: one overload takes a string resource id and one takes
 * text. The three String-taking methods below all forward to the text overload, so they give the
 * same toast.
 */
package toast;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

/**
 * Makes the app's toasts; callers show the returned toast.
 */
public class ToastMaker {

    public static Toast makeText(Context context, @StringRes int textId, int duration) {
        return Toast.makeText(context, textId, duration);
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast make(Context context, String text, int duration) {
        // A String argument binds to the CharSequence overload rather than the int one, so this
        // call does not recurse.
        return makeText(context, text, duration);
    }

    public static Toast create(Context context, String text, int duration) {
        return makeText(context, text, duration);
    }

    public static Toast makeToast(Context context, String text, int duration) {
        return makeText(context, text, duration);
    }
}
