package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dalberex.iosdialer.R;

/**
 * Binding for the loading layout that fragment_nbb_billing includes under the id loading; its
 * error text is shown while no SKU details have arrived.
 */
public final class LoadingBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView errorTextview;

    /**
     * Only bind calls this, after the required view has been found.
     */
    private LoadingBinding(@NonNull LinearLayout rootView, @NonNull TextView errorTextview) {
        this.rootView = rootView;
        this.errorTextview = errorTextview;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LoadingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoadingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached; when attaching, parent must not be null.
        View root = inflater.inflate(R.layout.loading, parent, false);
        // The root is added by hand rather than inflated with attachToParent true. Inflating
        // attached would return parent, and bind would then look for the view from the wrong root.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoadingBinding bind(@NonNull View rootView) {
        // The lookup breaks out to the error below when its view is missing.
        int id;
        missingId: {
            id = R.id.error_textview;
            TextView errorTextview = ViewBindings.findChildViewById(rootView, id);
            if (errorTextview == null) {
                break missingId;
            }

            // The cast fails unless the included root is a LinearLayout.
            return new LoadingBinding((LinearLayout) rootView, errorTextview);
        }
        // The id is resolved to its resource name only so the exception can say which view is
        // missing.
        String missingId = rootView.getResources().getResourceName(id);
        // A layout without error_textview always ends here, never with a half-built binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
