/*
 * Binds the permissions screen, whose root is a FrameLayout, to twenty-one named views: three
 * action buttons, two progress bars, two images, a shine view, six text views and the containers
 * that group them. Only bind is offered, so callers inflate the layout themselves and pass in its
 * root. bind looks up each child in field order and throws NullPointerException naming the first
 * missing id. rootFrame is not looked up; it is the root itself.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dalberex.iosdialer.R;
import com.google.android.material.button.MaterialButton;

public final class PermissionsBinding {
    /**
     * Private, with no getRoot accessor; the same object is public as rootFrame.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Two of the three buttons are AppCompatButton, but btnDefaultCallerApp is a MaterialButton,
     * so the layout must declare that type for it or its assignment in bind throws
     * ClassCastException.
     */
    @NonNull
    public final AppCompatButton btnAllowMustHavePermission;

    @NonNull
    public final MaterialButton btnDefaultCallerApp;

    @NonNull
    public final AppCompatButton btnXiaomiPermissionCheck;

    @NonNull
    public final ImageView cardViewImage;

    @NonNull
    public final RelativeLayout frameBottomPermission;

    @NonNull
    public final ImageView imgPermissionsGif;

    @NonNull
    public final LinearLayout linPermissions;

    /**
     * Always the same object as rootView; bind sets it by casting the root, not by a lookup.
     */
    @NonNull
    public final FrameLayout rootFrame;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final ProgressBar progressXiaomiPermission;

    /**
     * The rel prefix does not follow the view type: this one is a LinearLayout and
     * relDefaultCaller is a ConstraintLayout, so go by the declared type.
     */
    @NonNull
    public final LinearLayout relAskedForPermission;

    @NonNull
    public final ConstraintLayout relDefaultCaller;

    @NonNull
    public final FrameLayout relXiaomiPermission;

    @NonNull
    public final RelativeLayout relXiaomiProgress;

    /**
     * Declared as plain View, so a view of any type under this id satisfies the lookup.
     */
    @NonNull
    public final View shineView;

    @NonNull
    public final TextView txtDefaultDialerTextDescription;

    @NonNull
    public final TextView txtDialerPermissionTitle;

    @NonNull
    public final TextView txtDisplayPopupBackgroundPermission;

    @NonNull
    public final TextView txtShowLockScreenPermission;

    @NonNull
    public final TextView txtTopTextDesc;

    @NonNull
    public final TextView txtTopView;

    /**
     * Twenty-two parameters, many of one type (six TextViews, three FrameLayouts, and pairs of
     * buttons, images, progress bars and layouts); the order must match bind's call exactly,
     * because swapping same-typed arguments still compiles.
     */
    private PermissionsBinding(@NonNull FrameLayout rootView,
            @NonNull AppCompatButton btnAllowMustHavePermission,
            @NonNull MaterialButton btnDefaultCallerApp,
            @NonNull AppCompatButton btnXiaomiPermissionCheck, @NonNull ImageView cardViewImage,
            @NonNull RelativeLayout frameBottomPermission, @NonNull ImageView imgPermissionsGif,
            @NonNull LinearLayout linPermissions, @NonNull FrameLayout rootFrame,
            @NonNull ProgressBar progressBar, @NonNull ProgressBar progressXiaomiPermission,
            @NonNull LinearLayout relAskedForPermission,
            @NonNull ConstraintLayout relDefaultCaller,
            @NonNull FrameLayout relXiaomiPermission, @NonNull RelativeLayout relXiaomiProgress,
            @NonNull View shineView, @NonNull TextView txtDefaultDialerTextDescription,
            @NonNull TextView txtDialerPermissionTitle,
            @NonNull TextView txtDisplayPopupBackgroundPermission,
            @NonNull TextView txtShowLockScreenPermission, @NonNull TextView txtTopTextDesc,
            @NonNull TextView txtTopView) {
        // Plain reference assignments, so every field points at a view inside the caller's
        // inflated tree.
        this.rootView = rootView;
        this.btnAllowMustHavePermission = btnAllowMustHavePermission;
        this.btnDefaultCallerApp = btnDefaultCallerApp;
        this.btnXiaomiPermissionCheck = btnXiaomiPermissionCheck;
        this.cardViewImage = cardViewImage;
        this.frameBottomPermission = frameBottomPermission;
        this.imgPermissionsGif = imgPermissionsGif;
        this.linPermissions = linPermissions;
        this.rootFrame = rootFrame;
        this.progressBar = progressBar;
        this.progressXiaomiPermission = progressXiaomiPermission;
        this.relAskedForPermission = relAskedForPermission;
        this.relDefaultCaller = relDefaultCaller;
        this.relXiaomiPermission = relXiaomiPermission;
        this.relXiaomiProgress = relXiaomiProgress;
        this.shineView = shineView;
        this.txtDefaultDialerTextDescription = txtDefaultDialerTextDescription;
        this.txtDialerPermissionTitle = txtDialerPermissionTitle;
        this.txtDisplayPopupBackgroundPermission = txtDisplayPopupBackgroundPermission;
        this.txtShowLockScreenPermission = txtShowLockScreenPermission;
        this.txtTopTextDesc = txtTopTextDesc;
        this.txtTopView = txtTopView;
    }

    /**
     * Callers pass the already inflated layout root; it must be a FrameLayout, or the rootFrame
     * cast throws ClassCastException once the first seven lookups have passed.
     */
    @NonNull
    public static PermissionsBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id, which is reported below.
        int id;
        // Lookups follow field order and id holds the current one, so the message names the first
        // absent view; e.g. with both progressBar and shineView absent, progressBar is reported. A
        // view that exists under its id but has another type fails with ClassCastException at its
        // assignment instead.
        missingId: {
            id = R.id.btnAllowMustHavePermission;
            AppCompatButton btnAllowMustHavePermission = ViewBindings.findChildViewById(rootView, id);
            if (btnAllowMustHavePermission == null) {
                break missingId;
            }

            id = R.id.btnDefaultCallerApp;
            MaterialButton btnDefaultCallerApp = ViewBindings.findChildViewById(rootView, id);
            if (btnDefaultCallerApp == null) {
                break missingId;
            }

            id = R.id.btnXiaomiPermissionCheck;
            AppCompatButton btnXiaomiPermissionCheck = ViewBindings.findChildViewById(rootView, id);
            if (btnXiaomiPermissionCheck == null) {
                break missingId;
            }

            id = R.id.cardViewImage;
            ImageView cardViewImage = ViewBindings.findChildViewById(rootView, id);
            if (cardViewImage == null) {
                break missingId;
            }

            id = R.id.frameBottomPermission;
            RelativeLayout frameBottomPermission = ViewBindings.findChildViewById(rootView, id);
            if (frameBottomPermission == null) {
                break missingId;
            }

            id = R.id.imgPermissionsGif;
            ImageView imgPermissionsGif = ViewBindings.findChildViewById(rootView, id);
            if (imgPermissionsGif == null) {
                break missingId;
            }

            id = R.id.linPermissions;
            LinearLayout linPermissions = ViewBindings.findChildViewById(rootView, id);
            if (linPermissions == null) {
                break missingId;
            }

            // No lookup here and id is not updated, so a failed cast surfaces as
            // ClassCastException rather than through the missing-id message.
            FrameLayout rootFrame = (FrameLayout) rootView;

            // Lookups resume after the root cast; id again tracks each search.
            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.progressXiaomiPermission;
            ProgressBar progressXiaomiPermission = ViewBindings.findChildViewById(rootView, id);
            if (progressXiaomiPermission == null) {
                break missingId;
            }

            id = R.id.relAskedForPermission;
            LinearLayout relAskedForPermission = ViewBindings.findChildViewById(rootView, id);
            if (relAskedForPermission == null) {
                break missingId;
            }

            id = R.id.relDefaultCaller;
            ConstraintLayout relDefaultCaller = ViewBindings.findChildViewById(rootView, id);
            if (relDefaultCaller == null) {
                break missingId;
            }

            id = R.id.relXiaomiPermission;
            FrameLayout relXiaomiPermission = ViewBindings.findChildViewById(rootView, id);
            if (relXiaomiPermission == null) {
                break missingId;
            }

            id = R.id.relXiaomiProgress;
            RelativeLayout relXiaomiProgress = ViewBindings.findChildViewById(rootView, id);
            if (relXiaomiProgress == null) {
                break missingId;
            }

            id = R.id.shineView;
            View shineView = ViewBindings.findChildViewById(rootView, id);
            if (shineView == null) {
                break missingId;
            }

            id = R.id.txtDefaultDialerTextDescription;
            TextView txtDefaultDialerTextDescription = ViewBindings.findChildViewById(rootView, id);
            if (txtDefaultDialerTextDescription == null) {
                break missingId;
            }

            id = R.id.txtDialerPermissionTitle;
            TextView txtDialerPermissionTitle = ViewBindings.findChildViewById(rootView, id);
            if (txtDialerPermissionTitle == null) {
                break missingId;
            }

            id = R.id.txtDisplayPopupBackgroundPermission;
            TextView txtDisplayPopupBackgroundPermission = ViewBindings.findChildViewById(rootView, id);
            if (txtDisplayPopupBackgroundPermission == null) {
                break missingId;
            }

            id = R.id.txtShowLockScreenPermission;
            TextView txtShowLockScreenPermission = ViewBindings.findChildViewById(rootView, id);
            if (txtShowLockScreenPermission == null) {
                break missingId;
            }

            id = R.id.txtTopTextDesc;
            TextView txtTopTextDesc = ViewBindings.findChildViewById(rootView, id);
            if (txtTopTextDesc == null) {
                break missingId;
            }

            // Last lookup; once it succeeds, no path reaches the throw below.
            id = R.id.txtTopView;
            TextView txtTopView = ViewBindings.findChildViewById(rootView, id);
            if (txtTopView == null) {
                break missingId;
            }

            // Reached only after all twenty lookups succeed; rootView and rootFrame receive the
            // same object.
            return new PermissionsBinding((FrameLayout) rootView, btnAllowMustHavePermission,
                    btnDefaultCallerApp, btnXiaomiPermissionCheck, cardViewImage,
                    frameBottomPermission, imgPermissionsGif, linPermissions, rootFrame, progressBar,
                    progressXiaomiPermission, relAskedForPermission, relDefaultCaller,
                    relXiaomiPermission, relXiaomiProgress, shineView, txtDefaultDialerTextDescription,
                    txtDialerPermissionTitle, txtDisplayPopupBackgroundPermission,
                    txtShowLockScreenPermission, txtTopTextDesc, txtTopView);
        }
        // getResourceName gives the package-qualified name, so the message carries the layout's id
        // name rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
