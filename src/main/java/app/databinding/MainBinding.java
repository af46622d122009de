/*
 * Holds typed references to the views of the main activity layout, so callers avoid repeated id
 * lookups. Either inflate overload creates the layout and hands its root to bind. bind looks up
 * each required child by id in a fixed order and wraps the included permission layout in its own
 * binding as it goes. It builds the object only after every lookup succeeds, and the first id it
 * cannot find is reported by name in a NullPointerException. All fields are final and set once by
 * the private constructor, so a binding always reflects the view tree it was bound to.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dalberex.iosdialer.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class MainBinding {

    /**
     * Root of the bound tree, kept private and exposed through getRoot. bind casts it to
     * FrameLayout only after every child lookup has succeeded, so a root of another type fails
     * with ClassCastException rather than with the missing-view error.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final BottomNavigationView bottomNavView;

    @NonNull
    public final FrameLayout batterySettingFrame;

    @NonNull
    public final androidx.constraintlayout.widget.Guideline topIconGuideline;

    @NonNull
    public final ImageView appIconView;

    @NonNull
    public final ImageView criticalTipsCloseIcon;

    @NonNull
    public final ImageView menuSettingsIcon;

    @NonNull
    public final ConstraintLayout internalFlashScreenView;

    @NonNull
    public final ConstraintLayout mainView;

    /**
     * Nested binding for the included permission layout. bind builds it from the view found under
     * the permission id, instead of holding that view as a plain View.
     */
    @NonNull
    public final PermissionsBinding permissionLayout;

    @NonNull
    public final RelativeLayout criticalTipsBanner;

    @NonNull
    public final TextView actionRequiredText;

    @NonNull
    public final TextView appNameText;

    /**
     * Private, so every instance comes from bind, which makes sure each argument was found before
     * construction.
     */
    private MainBinding(
            @NonNull FrameLayout rootView,
            @NonNull BottomNavigationView bottomNavView,
            @NonNull FrameLayout batterySettingFrame,
            @NonNull androidx.constraintlayout.widget.Guideline topIconGuideline,
            @NonNull ImageView appIconView,
            @NonNull ImageView criticalTipsCloseIcon,
            @NonNull ImageView menuSettingsIcon,
            @NonNull ConstraintLayout internalFlashScreenView,
            @NonNull ConstraintLayout mainView,
            @NonNull PermissionsBinding permissionLayout,
            @NonNull RelativeLayout criticalTipsBanner,
            @NonNull TextView actionRequiredText,
            @NonNull TextView appNameText) {
        this.rootView = rootView;
        this.bottomNavView = bottomNavView;
        this.batterySettingFrame = batterySettingFrame;
        this.topIconGuideline = topIconGuideline;
        this.appIconView = appIconView;
        this.criticalTipsCloseIcon = criticalTipsCloseIcon;
        this.menuSettingsIcon = menuSettingsIcon;
        this.internalFlashScreenView = internalFlashScreenView;
        this.mainView = mainView;
        this.permissionLayout = permissionLayout;
        this.criticalTipsBanner = criticalTipsBanner;
        this.actionRequiredText = actionRequiredText;
        this.appNameText = appNameText;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attachment; the caller must add getRoot to a view tree.
     */
    @NonNull
    public static MainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always inflates with attachToParent false and adds the root by hand below, so bind
        // receives the inflated layout root rather than the parent. Passing parent still lets the
        // inflater give the root the parent's layout parameters.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Can be called directly on a view that is already inflated. rootView must be a FrameLayout
     * that contains all twelve required children.
     */
    @NonNull
    public static MainBinding bind(@NonNull View rootView) {
        // Each lookup breaks out to the error below when its view is missing.
        int id;
        // id is set before each lookup so that, after a break, it still names the view that
        // failed. For example, if mainView is absent the block exits there and the message names
        // the mainView id, even though the later views were never checked.
        missingId: {
            id = R.id.bottom_nav_view;
            BottomNavigationView bottomNavView = ViewBindings.findChildViewById(rootView, id);
            if (bottomNavView == null) {
                break missingId;
            }

            id = R.id.frmMiUiBatterySetting;
            FrameLayout batterySettingFrame = ViewBindings.findChildViewById(rootView, id);
            if (batterySettingFrame == null) {
                break missingId;
            }

            id = R.id.guidelineTopIcon;
            androidx.constraintlayout.widget.Guideline topIconGuideline = ViewBindings.findChildViewById(rootView, id);
            if (topIconGuideline == null) {
                break missingId;
            }

            id = R.id.imgAppIcon;
            ImageView appIconView = ViewBindings.findChildViewById(rootView, id);
            if (appIconView == null) {
                break missingId;
            }

            id = R.id.img_critical_tips_banner_close;
            ImageView criticalTipsCloseIcon = ViewBindings.findChildViewById(rootView, id);
            if (criticalTipsCloseIcon == null) {
                break missingId;
            }

            id = R.id.imgMenuSettings;
            ImageView menuSettingsIcon = ViewBindings.findChildViewById(rootView, id);
            if (menuSettingsIcon == null) {
                break missingId;
            }

            id = R.id.internalFlashScreenView;
            ConstraintLayout internalFlashScreenView = ViewBindings.findChildViewById(rootView, id);
            if (internalFlashScreenView == null) {
                break missingId;
            }

            id = R.id.mainView;
            ConstraintLayout mainView = ViewBindings.findChildViewById(rootView, id);
            if (mainView == null) {
                break missingId;
            }

            id = R.id.permission;
            View permission = ViewBindings.findChildViewById(rootView, id);
            if (permission == null) {
                break missingId;
            }
            // Any exception from binding the included layout propagates from here, before the
            // remaining ids are checked.
            PermissionsBinding permissionLayout = PermissionsBinding.bind(permission);

            id = R.id.rel_critical_tips_banner;
            RelativeLayout criticalTipsBanner = ViewBindings.findChildViewById(rootView, id);
            if (criticalTipsBanner == null) {
                break missingId;
            }

            id = R.id.txt_action_required;
            TextView actionRequiredText = ViewBindings.findChildViewById(rootView, id);
            if (actionRequiredText == null) {
                break missingId;
            }

            id = R.id.txtAppName;
            TextView appNameText = ViewBindings.findChildViewById(rootView, id);
            if (appNameText == null) {
                break missingId;
            }

            // Reached only when all twelve lookups succeeded; the cast is the only check on the
            // root's own type.
            return new MainBinding((FrameLayout) rootView, bottomNavView, batterySettingFrame,
                    topIconGuideline, appIconView, criticalTipsCloseIcon, menuSettingsIcon,
                    internalFlashScreenView, mainView, permissionLayout, criticalTipsBanner,
                    actionRequiredText, appNameText);
        }
        // Turns the numeric id into its resource name, in package:type/entry form, so the message
        // is readable. getResourceName itself throws if the id is not known to the app's
        // resources.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
