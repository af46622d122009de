/*
 * Gives typed access to the close icon and the fragment container of the NbbBilling layout. Both
 * inflate overloads end in bind, which checks the close icon first and the container second. bind
 * stops at the first missing view and names its id in a NullPointerException, before any object is
 * built.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dalberex.iosdialer.R;

public final class NbbBillingBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView closeIcon;

    @NonNull
    public final FrameLayout billingFragmentContainer;

    private NbbBillingBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ImageView closeIcon,
            @NonNull FrameLayout billingFragmentContainer) {
        this.rootView = rootView;
        this.closeIcon = closeIcon;
        this.billingFragmentContainer = billingFragmentContainer;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NbbBillingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NbbBillingBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with false keeps the returned view as the layout root that bind expects. The
        // addView call that follows needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_nbb_billing, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NbbBillingBinding bind(@NonNull View rootView) {
        // Each lookup breaks out to the error below when its view is missing.
        int id;
        // Because id is updated before each lookup, a tree missing both views gets a message that
        // names only imgClose, the first one checked.
        missingId: {
            id = R.id.imgClose;
            ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
            if (closeIcon == null) {
                break missingId;
            }

            id = R.id.nbbBillingFragmentContainer;
            FrameLayout billingFragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (billingFragmentContainer == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout only here, after both children were found, so a
            // wrong root type shows up as ClassCastException.
            return new NbbBillingBinding((ConstraintLayout) rootView, closeIcon, billingFragmentContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
