/*
 * Shows a full-screen dialog offering the single recommended billing product from NbbBilling, with
 * a close button, an upgrade row that starts the purchase, and a button opening
 * ToolXBillingActivity for other options. onCreateDialog sets a loading title and spinner, then
 * observes two NbbBilling streams with this fragment as lifecycle owner: the SKU collection, which
 * fills title, price and description and rebinds the upgrade row, and new-purchase events, which
 * show a toast and dismiss. Until SKU details arrive the upgrade row only dismisses. Dismissal
 * publishes 0 to NbbEvent2 under dialogTag whatever happened.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import app.billing.ui.TitleCleaner;
import toast.ToastMaker;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.billing.ToolXBillingActivity;
import com.dralevo.billing.NbbBilling;
import com.dralevo.billing.data.NbbSkuDetails;
import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbEvent2;
import com.dralevo.util.NbbUtils;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Dialog showing the recommended billing offer.
 */
public class PremiumActivityLauncher extends DialogFragment {
    /**
     * Serves as the fragment tag, the log tag and the NbbEvent2 key.
     */
    public static String dialogTag = "RecommendedBillingDialogFragment";

    /**
     * Holds the loading text until SKU details arrive, then the cleaned product title.
     */
    private String trialTitle;

    private void onCloseClicked(View view) {
        dismiss();
    }

    /**
     * Upgrade row handler used only until bindSkuDetails replaces it with a purchase handler.
     */
    private void onUpgradeClicked(View view) {
        dismiss();
    }

    /**
     * Only starts the flow; a completed purchase comes back through the new-purchase event
     * observed in onCreateDialog.
     */
    private void onPurchaseClicked(NbbSkuDetails nbbSkuDetails, View view) {
        NbbBilling nbbBilling = NbbBilling.getInstance(requireActivity());
        nbbBilling.initiatePurchaseFlow(requireActivity(), nbbSkuDetails);
    }

    private void onMoreOptionsClicked(View view) {
        Intent intent = new Intent(requireContext(), ToolXBillingActivity.class);
        startActivity(intent);
    }

    /**
     * Called each time the observed SKU collection changes. A null collection returns early and
     * leaves the spinner showing; a non-null one hides the spinner even when no recommended SKU is
     * found, in which case the loading text stays and the upgrade row still only dismisses.
     */
    private void bindSkuDetails(
            View rootView,
            TextView txtTitle,
            TextView txtPrice,
            TextView txtDescription,
            LinearLayout linUpgrade,
            LinkedHashMap<String, NbbSkuDetails> nbbSkuDetailsCollection) {
        if (nbbSkuDetailsCollection == null) return;

        View spinner = rootView.findViewById(R.id.spinner);
        spinner.setVisibility(View.GONE);

        NbbSkuDetails nbbSkuDetails = NbbBilling.getRecommendedSkuDetailsFromSkuDetailsCollection(nbbSkuDetailsCollection.values());
        if (nbbSkuDetails == null) return;

        NbbLog.i(dialogTag, "Recommended Sku Title: " + nbbSkuDetails.skuDetails.getTitle());

        String title = nbbSkuDetails.skuDetails.getTitle();
        String desc = nbbSkuDetails.description;
        String price = nbbSkuDetails.price;

        // The title goes through TitleCleaner.stripTrailingParentheses before display and is kept
        // in trialTitle.
        trialTitle = TitleCleaner.stripTrailingParentheses(title);

        txtTitle.setText(trialTitle);
        txtPrice.setText(price);
        txtDescription.setText(desc);

        // An unpurchased product makes the row start its purchase; an already purchased one means
        // the user owns it, so the dialog toasts and closes.
        if (!nbbSkuDetails.isPurchased) {
            linUpgrade.setOnClickListener(view -> onPurchaseClicked(nbbSkuDetails, view));
        } else {
            NbbLog.i("Now is the purchased user");
            ToastMaker.makeText(requireContext(), R.string.sucessfully_purchased, Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }

    /**
     * Any non-null list, even an empty one, counts as a purchase and closes the dialog.
     */
    private void onPurchaseEvent(List<?> purchases) {
        if (purchases == null) return;

        NbbLog.i(dialogTag, purchases.toString());
        ToastMaker.makeText(requireContext(), R.string.sucessfully_purchased, Toast.LENGTH_SHORT).show();
        dismiss();
    }

    /**
     * Does nothing if a fragment with dialogTag is already registered, so repeated requests show
     * one dialog.
     */
    private static void showDialog(FragmentManager fm) {
        PremiumActivityLauncher dialogFragment = (PremiumActivityLauncher) fm.findFragmentByTag(dialogTag);
        if (dialogFragment == null) {
            dialogFragment = new PremiumActivityLauncher();
            dialogFragment.setCancelable(true);
            dialogFragment.show(fm, dialogTag);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog customDialog = new Dialog(requireContext());
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Keep transparent background
        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        customDialog.setContentView(R.layout.dialog_nbb_recommended_billing);

        //Make width, height of custom dialog
        customDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        View rootView = customDialog.findViewById(R.id.dialog_container);
        LinearLayout linUpgrade = rootView.findViewById(R.id.linUpgrade);
        TextView txtTitle = rootView.findViewById(R.id.txtFreeTrial);
        TextView txtPrice = rootView.findViewById(R.id.price);
        TextView txtDescription = rootView.findViewById(R.id.description);
        AppCompatButton btnMoreOptions = rootView.findViewById(R.id.btnMoreOptions);

        ImageView imgClose = rootView.findViewById(R.id.imgClose);
        imgClose.setOnClickListener(this::onCloseClicked);

        // Loading state that bindSkuDetails replaces once the SKU collection is delivered.
        View spinner = rootView.findViewById(R.id.spinner);
        spinner.setVisibility(View.VISIBLE);
        trialTitle = getString(R.string.loading_info);

        txtTitle.setText(trialTitle);

        linUpgrade.setOnClickListener(this::onUpgradeClicked);
        btnMoreOptions.setOnClickListener(this::onMoreOptionsClicked);

        NbbBilling nbbBilling = NbbBilling.getInstance(requireContext());
        // Observation is tied to this fragment's lifecycle, so the callbacks stop when the
        // fragment is destroyed.
        nbbBilling.getNbbSkuDetailsCollection().observe(this, nbbSkuDetailsCollection ->
                bindSkuDetails(rootView, txtTitle, txtPrice, txtDescription, linUpgrade, nbbSkuDetailsCollection));

        NbbBilling.getInstance(requireContext()).getNewPurchaseEvent().observe(this, this::onPurchaseEvent);

        return customDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The same 0 is sent for close, purchase and more options, so listeners learn only that
        // the dialog went away.
        NbbEvent2.getInstance().setEvent(dialogTag, 0);
    }

    /**
     * Show a dialog from anywhere.
     * This method uses a name parameter to verify other dialogs.
     * If there is other with same TAG then it ignores request.
     * *
     * @param fm            fragment manager
     * @param lifecycleOwner to make is runs when is active
     */
    public static void showWhenActive(FragmentManager fm, LifecycleOwner lifecycleOwner) {
        // Defers showDialog until lifecycleOwner is active, so it can be called from anywhere
        // without a fragment transaction running at the wrong time.
        NbbUtils.runWhenActive(lifecycleOwner, () -> showDialog(fm));
    }
}
