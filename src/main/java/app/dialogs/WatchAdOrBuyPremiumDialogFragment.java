/*
 * Builds the sheet from the arguments given to newInstance: a title, an optional watch-ad button,
 * and a buy button labelled with the SKU title and price. Each button records its choice and
 * dismisses through close, and a back press or outside tap resets choice in onCancel. onDismiss
 * posts the final choice under eventId, so the caller gets 1, 0 or -1 on each close.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import com.dalberex.iosdialer.R;
import com.dralevo.util.NbbEvent2;
import com.dralevo.util.NbbUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;

/**
 * Asks how to unlock a premium item: watch a rewarded ad or buy premium. Reports under its event
 * id when it closes: 1 watch the ad, 0 buy premium, -1 cancelled.
 */
public class WatchAdOrBuyPremiumDialogFragment extends BottomSheetDialogFragment {

    private static final String TAG = "WatchAdOrBuyPremiumDialogFragment";

    private String eventId;
    private int choice = -1; // -1: cancel, 0: premium, 1: watch ad

    public static WatchAdOrBuyPremiumDialogFragment newInstance(String eventId, String title, String skuTitle,
                                                                String price, boolean canWatchAd) {
        WatchAdOrBuyPremiumDialogFragment fragment = new WatchAdOrBuyPremiumDialogFragment();
        Bundle args = new Bundle();
        args.putString("event_id", eventId);
        args.putString("title", title);
        args.putString("sku_title", skuTitle);
        args.putString("price", price);
        args.putBoolean("can_watch_ad", canWatchAd);
        fragment.setArguments(args);
        return fragment;
    }

    /** Shows the dialog once the owner is active, unless one is already showing. */
    public static void showWhenActive(FragmentManager fm, LifecycleOwner owner, String eventId, String title,
                                      String skuTitle, String price, boolean canWatchAd) {
        // The tag check runs inside the deferred block, so it sees the fragments present when the
        // show actually happens.
        NbbUtils.runWhenActive(owner, () -> {
            if (fm.findFragmentByTag(TAG) == null) {
                newInstance(eventId, title, skuTitle, price, canWatchAd).show(fm, TAG);
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        eventId = args.getString("event_id");

        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
        dialog.setContentView(R.layout.dialog_watch_ad_or_buy_premium);

        View rootView = dialog.findViewById(R.id.dialog_container);
        TextView title = rootView.findViewById(R.id.txtTitle);
        MaterialButton btnWatchAd = rootView.findViewById(R.id.btnWatchAd);
        MaterialButton btnBuyPremium = rootView.findViewById(R.id.btnBuyPremium);
        MaterialButton btnCancel = rootView.findViewById(R.id.btnCancel);

        title.setText(args.getString("title"));
        // When can_watch_ad is false the watch button is hidden, so only 0 or -1 can be posted.
        btnWatchAd.setVisibility(args.getBoolean("can_watch_ad") ? View.VISIBLE : View.GONE);
        // A missing sku_title or price defaults to an empty string, and the text is trimmed, so
        // leading or trailing spaces left by an empty value are cut.
        btnBuyPremium.setText(getString(R.string.ringtone_premium_button,
                args.getString("sku_title", ""), args.getString("price", "")).trim());

        btnWatchAd.setOnClickListener(v -> close(1));
        btnBuyPremium.setOnClickListener(v -> close(0));
        // Cancel posts the same -1 as a back press.
        btnCancel.setOnClickListener(v -> close(-1));
        return dialog;
    }

    private void close(int choice) {
        // choice must be set before dismissing, because onDismiss reads it to post the answer.
        this.choice = choice;
        dismissAllowingStateLoss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // On a back press or outside tap, choice is forced to -1 before onDismiss posts it.
        choice = -1;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every close, whether by button, back press or outside tap.
        NbbEvent2.getInstance().setEvent(eventId, choice);
    }
}
