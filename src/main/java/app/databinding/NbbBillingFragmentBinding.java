/*
 * Inflates or wraps the billing fragment layout and holds twelve required children as final
 * fields. Eleven of them are views. The twelfth, loadingBinding, is a nested binding built from
 * the child with id loading. bind checks the children in order, throws naming the first absent
 * one, and otherwise builds the instance.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.R;

import androidx.viewbinding.ViewBindings;

public final class NbbBillingFragmentBinding {
  private final ConstraintLayout rootView;

  public final TextView errorTextview;

  public final Guideline guidelineEndBar;

  public final Guideline guidelineStartBar;

  public final Guideline guidelineTopBar;

  public final TextView howToCancelSubscription;

  public final LinearLayout linPlanDetails;

  public final RecyclerView list;

  /**
   * Unlike the other fields this holds a binding object, not a view. It is produced by
   * LoadingBinding.bind from the view found under R.id.loading.
   */
  public final LoadingBinding loadingBinding;

  public final ImageView premiumCrownImage;

  public final RelativeLayout relTopBar;

  public final TextView titleBilling;

  public final TextView txtPlanDescription;

  /**
   * Parameter order matches field order, and bind passes its values in the same sequence. The
   * three Guideline parameters and four TextView parameters share types, so a swap among them
   * would compile but misplace references.
   */
  private NbbBillingFragmentBinding(ConstraintLayout rootView,
      TextView errorTextview, Guideline guidelineEndBar,
      Guideline guidelineStartBar, Guideline guidelineTopBar,
      TextView howToCancelSubscription, LinearLayout linPlanDetails,
      RecyclerView list, LoadingBinding loadingBinding,
      ImageView premiumCrownImage, RelativeLayout relTopBar,
      TextView titleBilling, TextView txtPlanDescription) {
    this.rootView = rootView;
    this.errorTextview = errorTextview;
    this.guidelineEndBar = guidelineEndBar;
    this.guidelineStartBar = guidelineStartBar;
    this.guidelineTopBar = guidelineTopBar;
    this.howToCancelSubscription = howToCancelSubscription;
    this.linPlanDetails = linPlanDetails;
    this.list = list;
    this.loadingBinding = loadingBinding;
    this.premiumCrownImage = premiumCrownImage;
    this.relTopBar = relTopBar;
    this.titleBilling = titleBilling;
    this.txtPlanDescription = txtPlanDescription;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static NbbBillingFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // There is no inflate overload without a parent here. Passing null with attachToParent false
    // is accepted by the inflater, but passing true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_nbb_billing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NbbBillingFragmentBinding bind(View rootView) {
    int id;
    // Several resource ids use underscores, such as error_textview and how_to_cancel_subscription,
    // while the fields use camelCase. The id on each line, not the field name, decides which view
    // is found.
    missingId: {
      id = R.id.error_textview;
      TextView errorTextview = ViewBindings.findChildViewById(rootView, id);
      if (errorTextview == null) {
        break missingId;
      }

      id = R.id.guidelineEndBar;
      Guideline guidelineEndBar = ViewBindings.findChildViewById(rootView, id);
      if (guidelineEndBar == null) {
        break missingId;
      }

      id = R.id.guidelineStartBar;
      Guideline guidelineStartBar = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStartBar == null) {
        break missingId;
      }

      id = R.id.guidelineTopBar;
      Guideline guidelineTopBar = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTopBar == null) {
        break missingId;
      }

      id = R.id.how_to_cancel_subscription;
      TextView howToCancelSubscription = ViewBindings.findChildViewById(rootView, id);
      if (howToCancelSubscription == null) {
        break missingId;
      }

      id = R.id.linPlanDetails;
      LinearLayout linPlanDetails = ViewBindings.findChildViewById(rootView, id);
      if (linPlanDetails == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // The loading view is located as a plain View because only its id is checked here. Its own
      // contents are handed to LoadingBinding.bind below.
      id = R.id.loading;
      View loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }
      // This runs only after the loading view is found. Any failure inside LoadingBinding.bind
      // propagates from here before the remaining four lookups run.
      LoadingBinding loadingBinding = LoadingBinding.bind(loading);

      id = R.id.premiumCrownImage;
      ImageView premiumCrownImage = ViewBindings.findChildViewById(rootView, id);
      if (premiumCrownImage == null) {
        break missingId;
      }

      id = R.id.relTopBar;
      RelativeLayout relTopBar = ViewBindings.findChildViewById(rootView, id);
      if (relTopBar == null) {
        break missingId;
      }

      id = R.id.titleBilling;
      TextView titleBilling = ViewBindings.findChildViewById(rootView, id);
      if (titleBilling == null) {
        break missingId;
      }

      id = R.id.txtPlanDescription;
      TextView txtPlanDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtPlanDescription == null) {
        break missingId;
      }

      // Reached only when every lookup has succeeded. The root is cast to ConstraintLayout, which
      // throws ClassCastException for any other root type.
      return new NbbBillingFragmentBinding((ConstraintLayout) rootView, errorTextview,
          guidelineEndBar, guidelineStartBar, guidelineTopBar, howToCancelSubscription,
          linPlanDetails, list, loadingBinding, premiumCrownImage, relTopBar, titleBilling,
          txtPlanDescription);
    }
    // id still holds the value set before the failed lookup, so the message names the first child
    // that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
