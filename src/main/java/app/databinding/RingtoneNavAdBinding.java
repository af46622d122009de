/*
 * Binds a small ad layout whose root is a MaterialCardView holding one FrameLayout ad container.
 * Only the three-argument inflate is offered; it inflates the layout detached and passes the root
 * to bind. bind throws a NullPointerException naming the adContainer id when that child is absent,
 * and otherwise casts the root to MaterialCardView.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dalberex.iosdialer.R;
import com.google.android.material.card.MaterialCardView;

public final class RingtoneNavAdBinding {

    /**
     * The root is typed as MaterialCardView, unlike most bindings here, whose root is a
     * ConstraintLayout; the cast in bind enforces this.
     */
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final FrameLayout adContainer;

    private RingtoneNavAdBinding(
            @NonNull MaterialCardView rootView,
            @NonNull FrameLayout adContainer) {
        this.rootView = rootView;
        this.adContainer = adContainer;
    }

    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static RingtoneNavAdBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_ringtone_nav_ad, parent, false);
        // attachToParent true requires a non-null parent, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RingtoneNavAdBinding bind(@NonNull View rootView) {
        // Each lookup breaks out to the error below when its view is missing.
        int id;
        missingId: {
            id = R.id.adContainer;
            FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
            if (adContainer == null) {
                break missingId;
            }

            return new RingtoneNavAdBinding((MaterialCardView) rootView, adContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
