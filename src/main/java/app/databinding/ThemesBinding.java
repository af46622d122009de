/*
 * Binds the fragment_themes layout: a relative-layout bar, an icon button, a tab layout and a
 * ViewPager2 under a ConstraintLayout root. Both inflate overloads lead into bind, which resolves
 * the four children in a fixed order. It returns a binding only when all of them exist; otherwise
 * it throws, naming the first id that was absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.widgets.IconButton;
import com.google.android.material.tabs.TabLayout;

import androidx.viewbinding.ViewBindings;

public final class ThemesBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The view carrying this id in the layout must be an IconButton, or the assignment in bind fails
   * with ClassCastException.
   */
  @NonNull
  public final IconButton mainDialpadButton;

  @NonNull
  public final RelativeLayout relTopBar;

  @NonNull
  public final TabLayout themeCategoryTabs;

  @NonNull
  public final ViewPager2 themeCategoryViewPager;

  private ThemesBinding(@NonNull ConstraintLayout rootView, @NonNull IconButton mainDialpadButton,
      @NonNull RelativeLayout relTopBar, @NonNull TabLayout themeCategoryTabs,
      @NonNull ViewPager2 themeCategoryViewPager) {
    this.rootView = rootView;
    this.mainDialpadButton = mainDialpadButton;
    this.relTopBar = relTopBar;
    this.themeCategoryTabs = themeCategoryTabs;
    this.themeCategoryViewPager = themeCategoryViewPager;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ThemesBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with null and false, so nothing is attached and no parent is used to turn the
    // root's layout attributes into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ThemesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_themes, parent, false);
    if (attachToParent) {
      // parent must be non-null here. The view is attached only after inflate returns, so bind
      // receives the layout root itself.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThemesBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.mainDialpadButton;
      IconButton mainDialpadButton = ViewBindings.findChildViewById(rootView, id);
      if (mainDialpadButton == null) {
        break missingId;
      }

      id = R.id.relTopBar;
      RelativeLayout relTopBar = ViewBindings.findChildViewById(rootView, id);
      if (relTopBar == null) {
        break missingId;
      }

      id = R.id.themeCategoryTabs;
      TabLayout themeCategoryTabs = ViewBindings.findChildViewById(rootView, id);
      if (themeCategoryTabs == null) {
        break missingId;
      }

      id = R.id.themeCategoryViewPager;
      ViewPager2 themeCategoryViewPager = ViewBindings.findChildViewById(rootView, id);
      if (themeCategoryViewPager == null) {
        break missingId;
      }

      // The root cast comes only after all four lookups, so a wrong root type surfaces as
      // ClassCastException only when every child was found.
      return new ThemesBinding((ConstraintLayout) rootView, mainDialpadButton, relTopBar,
          themeCategoryTabs, themeCategoryViewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
