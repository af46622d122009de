/*
 * Binds the rating dialog layout: a card with a positive button, an emoji image, a description
 * text, five star checkboxes and five ripple backgrounds. Both inflate overloads inflate
 * R.layout.pop_up_rating_dlg_activity2 unattached and pass the root to bind. bind looks up all
 * fourteen children in field order and throws NullPointerException naming the first missing id.
 * The checkbox and ripple fields are numbered 1 to 5 after the ids they are found by.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dalberex.iosdialer.R;
import com.google.android.material.button.MaterialButton;
import com.skyfishjy.library.RippleBackground;

/**
 * Instances come only from bind, since the constructor is private.
 */
public final class RatingDialogBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final MaterialButton btnPositive;

    @NonNull
    public final CardView cardViewDialog;

    /**
     * Field names use check while the ids use chk (R.id.chkStar1 to chkStar5); search the layout
     * by the id.
     */
    @NonNull
    public final AppCompatCheckBox checkStar1;

    @NonNull
    public final AppCompatCheckBox checkStar2;

    @NonNull
    public final AppCompatCheckBox checkStar3;

    @NonNull
    public final AppCompatCheckBox checkStar4;

    @NonNull
    public final AppCompatCheckBox checkStar5;

    @NonNull
    public final AppCompatImageView imgEmojiRating;

    /**
     * The ripples are looked up separately from the checkboxes; nothing here links a ripple to its
     * star, so callers pair them by number.
     */
    @NonNull
    public final RippleBackground rippleStar1;

    @NonNull
    public final RippleBackground rippleStar2;

    @NonNull
    public final RippleBackground rippleStar3;

    @NonNull
    public final RippleBackground rippleStar4;

    @NonNull
    public final RippleBackground rippleStar5;

    @NonNull
    public final TextView textDesc;

    /**
     * Order is root, button, card, checkboxes 1 to 5, emoji, ripples 1 to 5, text; the star
     * arguments share types, so a swap among them would still compile.
     */
    private RatingDialogBinding(@NonNull ConstraintLayout rootView,
            @NonNull MaterialButton btnPositive, @NonNull CardView cardViewDialog,
            @NonNull AppCompatCheckBox checkStar1, @NonNull AppCompatCheckBox checkStar2,
            @NonNull AppCompatCheckBox checkStar3, @NonNull AppCompatCheckBox checkStar4,
            @NonNull AppCompatCheckBox checkStar5, @NonNull AppCompatImageView imgEmojiRating,
            @NonNull RippleBackground rippleStar1, @NonNull RippleBackground rippleStar2,
            @NonNull RippleBackground rippleStar3, @NonNull RippleBackground rippleStar4,
            @NonNull RippleBackground rippleStar5, @NonNull TextView textDesc) {
        this.rootView = rootView;
        this.btnPositive = btnPositive;
        this.cardViewDialog = cardViewDialog;
        this.checkStar1 = checkStar1;
        this.checkStar2 = checkStar2;
        this.checkStar3 = checkStar3;
        this.checkStar4 = checkStar4;
        this.checkStar5 = checkStar5;
        this.imgEmojiRating = imgEmojiRating;
        this.rippleStar1 = rippleStar1;
        this.rippleStar2 = rippleStar2;
        this.rippleStar3 = rippleStar3;
        this.rippleStar4 = rippleStar4;
        this.rippleStar5 = rippleStar5;
        this.textDesc = textDesc;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RatingDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent nothing is attached, and the root's layout_ attributes get no
        // LayoutParams at inflation.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RatingDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false returns the layout root rather than parent; a given parent
        // still supplies layout params for that root.
        View root = inflater.inflate(R.layout.pop_up_rating_dlg_activity2, parent, false);
        // With a true flag, parent must be non-null, or addView throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RatingDialogBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id, which is reported below.
        int id;
        // id is reassigned before every lookup, so a break leaves it on the failed one; e.g. with
        // only rippleStar3 missing, the message names rippleStar3 after ten lookups have
        // succeeded.
        missingId: {
            id = R.id.btnPositive;
            MaterialButton btnPositive = ViewBindings.findChildViewById(rootView, id);
            if (btnPositive == null) {
                break missingId;
            }

            id = R.id.cardViewDialog;
            CardView cardViewDialog = ViewBindings.findChildViewById(rootView, id);
            if (cardViewDialog == null) {
                break missingId;
            }

            // A view under this id that is not an AppCompatCheckBox fails with ClassCastException
            // at the assignment, not with the missing-id message.
            id = R.id.chkStar1;
            AppCompatCheckBox checkStar1 = ViewBindings.findChildViewById(rootView, id);
            if (checkStar1 == null) {
                break missingId;
            }

            id = R.id.chkStar2;
            AppCompatCheckBox checkStar2 = ViewBindings.findChildViewById(rootView, id);
            if (checkStar2 == null) {
                break missingId;
            }

            id = R.id.chkStar3;
            AppCompatCheckBox checkStar3 = ViewBindings.findChildViewById(rootView, id);
            if (checkStar3 == null) {
                break missingId;
            }

            id = R.id.chkStar4;
            AppCompatCheckBox checkStar4 = ViewBindings.findChildViewById(rootView, id);
            if (checkStar4 == null) {
                break missingId;
            }

            id = R.id.chkStar5;
            AppCompatCheckBox checkStar5 = ViewBindings.findChildViewById(rootView, id);
            if (checkStar5 == null) {
                break missingId;
            }

            id = R.id.imgEmojiRating;
            AppCompatImageView imgEmojiRating = ViewBindings.findChildViewById(rootView, id);
            if (imgEmojiRating == null) {
                break missingId;
            }

            id = R.id.rippleStar1;
            RippleBackground rippleStar1 = ViewBindings.findChildViewById(rootView, id);
            if (rippleStar1 == null) {
                break missingId;
            }

            id = R.id.rippleStar2;
            RippleBackground rippleStar2 = ViewBindings.findChildViewById(rootView, id);
            if (rippleStar2 == null) {
                break missingId;
            }

            id = R.id.rippleStar3;
            RippleBackground rippleStar3 = ViewBindings.findChildViewById(rootView, id);
            if (rippleStar3 == null) {
                break missingId;
            }

            id = R.id.rippleStar4;
            RippleBackground rippleStar4 = ViewBindings.findChildViewById(rootView, id);
            if (rippleStar4 == null) {
                break missingId;
            }

            id = R.id.rippleStar5;
            RippleBackground rippleStar5 = ViewBindings.findChildViewById(rootView, id);
            if (rippleStar5 == null) {
                break missingId;
            }

            // Last lookup; when it succeeds the block returns and the throw below is skipped.
            id = R.id.textDesc;
            TextView textDesc = ViewBindings.findChildViewById(rootView, id);
            if (textDesc == null) {
                break missingId;
            }

            // The root cast requires a ConstraintLayout and throws ClassCastException otherwise.
            return new RatingDialogBinding((ConstraintLayout) rootView, btnPositive, cardViewDialog,
                    checkStar1, checkStar2, checkStar3, checkStar4, checkStar5, imgEmojiRating,
                    rippleStar1, rippleStar2, rippleStar3, rippleStar4, rippleStar5, textDesc);
        }
        // Reached only through a break; the resource name makes the id readable in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
