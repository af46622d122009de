/*
 * Shows purchasable billing items in a horizontal list and lets the user buy, replace or view
 * owned items. onCreate fetches the billing and remote config singletons, and onViewCreated builds
 * the cancel-subscription link and the list, then observes item updates and new-purchase events
 * for the lifetime of the view. Each update goes through onSkuDetailsChanged into setSkuDetails,
 * which filters the items into skuDetailsList and refreshes the adapter. The adapter reads that
 * list and premiumSubsPurchased from the fragment to pick each row's styling, button text and
 * click action.
 */
package app.billing.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.NbbBillingFragmentBinding;
import toast.ToastMaker;
import app.util2.SystemUtils;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.remoteconfig.NbbRemoteConfigReader;
import com.dalberex.iosdialer.remoteconfig.PolicyPaymentSupportConfig;
import com.dralevo.billing.NbbBilling;
import com.dralevo.billing.data.NbbSkuDetails;
import com.dralevo.log.NbbLog;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class BillingFragment extends Fragment {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is only usable while the view
     * exists; the observers that reach updateEmptyState are tied to the view lifecycle owner and
     * so fall inside that window.
     */
    private NbbBillingFragmentBinding binding;
    private NbbBilling Billing;
    private SkuAdapter skuAdapter;
    /**
     * Filtered rows, replaced as a whole by setSkuDetails and read by the adapter; it stays null
     * until the first update, which the adapter treats as zero rows.
     */
    private List<NbbSkuDetails> skuDetailsList;
    /**
     * Refreshed in setSkuDetails before the adapter is notified, so the rows rebound afterwards
     * see the current value.
     */
    private boolean premiumSubsPurchased;
    private NbbRemoteConfigReader configReader;

    /**
     * Receives each update from the billing observer; the map values are copied in the map's
     * iteration order, which for a LinkedHashMap is insertion order. A null map is ignored and the
     * rows already shown stay as they are.
     */
    private void onSkuDetailsChanged(LinkedHashMap<String, NbbSkuDetails> skuDetailsMap) {
        // The result is not used; the update is applied either way
        isAdded();

        if (skuDetailsMap == null) {
            return;
        }
        NbbLog.i("NbbBillingFragment", skuDetailsMap.toString());

        Collection<NbbSkuDetails> skuDetailsCollection = skuDetailsMap.values();
        setSkuDetails(new LinkedList<>(skuDetailsCollection));

        // Only a non-empty update switches from the error view to the list; an empty update clears
        // the rows but leaves the visibility unchanged, so the error text stays up if it was
        // showing.
        if (skuDetailsCollection.size() > 0) {
            updateEmptyState(false);
        }
    }

    /**
     * Arguments are an empty bundle; the fragment reads no arguments.
     */
    public static BillingFragment newInstance() {
        BillingFragment fragment = new BillingFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * true hides the list and shows the error text, false does the reverse; onViewCreated starts
     * with true and the first non-empty update sets false.
     */
    private void updateEmptyState(boolean loading) {
        binding.list.setVisibility(loading ? View.GONE : View.VISIBLE);
        binding.loadingBinding.errorTextview.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both singletons are fetched before the view is created, because onViewCreated reads
        // configReader and subscribes to Billing.
        Billing = NbbBilling.getInstance(requireContext());
        configReader = NbbRemoteConfigReader.getInstance(requireContext());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The themed clone is discarded; the binding uses the given inflater
        inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.AppBillingTheme));

        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = NbbBillingFragmentBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding releases the destroyed view hierarchy; any use after this point
        // would throw a NullPointerException.
        binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        binding.list.setNestedScrollingEnabled(true);

        String subscriptionText = getString(R.string.subscription_cancel);
        PolicyPaymentSupportConfig config = configReader.getPolicyPaymentSupportConfig();
        // Without a remote policy config the link target falls back to an empty string.
        String url = config != null ? config.payment_url : "";

        TextView subsUrl = view.findViewById(R.id.how_to_cancel_subscription);
        SpannableString content = new SpannableString(subscriptionText);
        // The underline covers the whole string, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, subscriptionText.length(), 0);
        subsUrl.setText(content);
        subsUrl.setTypeface(null, Typeface.BOLD);
        subsUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The url was captured when the view was created, so later config changes do not
                // reach this listener.
                SystemUtils.openUrl(requireActivity(), url);
            }
        });

        // Define adapter and Layout Manager for RecycleView;
        skuAdapter = new SkuAdapter();
        binding.list.setAdapter(skuAdapter);

        // add spacing below each row
        binding.list.addItemDecoration(
            new SpacingDecoration(
                (int)getResources().getDimension(R.dimen.header_gap),
                (int)getResources().getDimension(R.dimen.row_gap)
            )
        );
        // Rows run horizontally, not reversed.
        binding.list.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));

        // init to loading state
        updateEmptyState(true);

        // Subscribe to sku details
        Billing.getNbbSkuDetailsCollection().observe(getViewLifecycleOwner(),
                this::onSkuDetailsChanged
        );

        // Subscribe to the new purchase event
        Billing.getNewPurchaseEvent().observe(getViewLifecycleOwner(), newPurchases -> {
            logNewPurchases(newPurchases);
        });
    }

    /**
     * Keeps every purchased item; an unpurchased item is kept only if it is active and, when it is
     * a limited-time promotion, only if a promotion config exists for its sku and no premium
     * subscription is owned. Example: purchased A, inactive B, and promotion C with a config while
     * premium is owned gives a list of only A.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setSkuDetails(List<NbbSkuDetails> list) {
        // Get if premium subscription is purchased, to hide limited time sales
        premiumSubsPurchased = NbbBilling.getInstance(requireContext()).isPremiumSubsPurchased();

        // A new list replaces the old one rather than clearing it, and the adapter reads this
        // field directly.
        skuDetailsList = new LinkedList<>();

        for (NbbSkuDetails skuDetails : list) {
            // Purchased items bypass the active and promotion checks, so
            // findActiveSubscriptionToken can still find them.
            if (skuDetails.isPurchased) {
                skuDetailsList.add(skuDetails);
            } else {
                // unavailable skus
                if (!skuDetails.isActive())
                    continue;

                // Hide limited time offer SKUs that are active,
                // but promotion config is null
                if (skuDetails.isLimitedTimePromotion()) {

                    if (configReader.getLimitedTimePromotionConfig(skuDetails.sku) == null) {
                        continue;
                    }

                    // Hide limited time offer SKUs if user has purchased premium subscription
                    if (premiumSubsPurchased) {
                        continue;
                    }
                }

                skuDetailsList.add(skuDetails);
            }
        }

        // Tell Recycle View adapter that view has changed
        skuAdapter.notifyDataSetChanged();
    }

    /**
     * A null event is ignored; otherwise the purchases are only logged through their toString.
     */
    private static void logNewPurchases(List<?> newPurchases) {
        if (newPurchases == null) {
            return;
        }
        NbbLog.i("NbbBillingFragment", newPurchases.toString());
    }

    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Caches the row views looked up from the sku_detail_purchase_row layout; the title id comes
     * from com.dralevo.R, not the app's R class. skuDetails is set on every bind and may be null.
     */
    public static final class SkuViewHolder extends RecyclerView.ViewHolder {

        TextView labelView;
        TextView daysView, hoursView, minutesView, secondsView;
        TextView titleView;
        TextView priceView;
        TextView limitedTimeView;
        LinearLayout countdownLayout;
        TextView descriptionView;
        View shineView;
        public Button stateButton;
        public NbbSkuDetails skuDetails;

        public SkuViewHolder(View view) {
            super(view);

            labelView = view.findViewById(R.id.label);
            daysView = view.findViewById(R.id.days);
            hoursView = view.findViewById(R.id.hours);
            minutesView = view.findViewById(R.id.minutes);
            secondsView = view.findViewById(R.id.seconds);

            titleView = view.findViewById(com.dralevo.R.id.title);
            priceView = view.findViewById(R.id.price);
            limitedTimeView = view.findViewById(R.id.limited_time_offer);
            countdownLayout = view.findViewById(R.id.limitedTimeCountDown);
            stateButton = view.findViewById(R.id.state_button);
            descriptionView = view.findViewById(R.id.sku_description);
            shineView = view.findViewById(R.id.shineView);
        }
    }

    /**
     * Sets only a bottom offset per row: the last position gets headerGap and all others rowGap.
     * Example: with three rows, positions 0 and 1 get rowGap and position 2 gets headerGap.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        private final int headerGap;
        private final int rowGap;

        public SpacingDecoration(int headerGap, int rowGap) {
            this.headerGap = headerGap;
            this.rowGap = rowGap;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

            SkuAdapter adapter = (SkuAdapter) parent.getAdapter();

            if (null != adapter) {
                int pos = parent.getChildAdapterPosition(view);
                NbbSkuDetails sku = adapter.getItem(pos);

                // the last element gets the header gap, all others the row gap
                if (pos == adapter.getItemCount() - 1) {
                    outRect.bottom = headerGap;
                } else {
                    outRect.bottom = rowGap;
                }
            }
        }
    }

    /**
     * Inner class, so it reads the fragment's skuDetailsList and premiumSubsPurchased and needs
     * the fragment to be attached for requireContext and requireActivity. All rows share one
     * layout, so viewType is ignored.
     */
    private class SkuAdapter extends RecyclerView.Adapter<SkuViewHolder> {

        public SkuAdapter() {
        }

        @Override
        public void onViewAttachedToWindow(SkuViewHolder holder) {
        }

        @Override
        public void onViewDetachedFromWindow(SkuViewHolder holder) {
        }

        @Override
        public int getItemCount() {
            return skuDetailsList == null ? 0 : skuDetailsList.size();
        }

        public NbbSkuDetails getItem(int position) {
            // position must be within the list's bounds; only a missing list returns null.
            return skuDetailsList == null ? null : skuDetailsList.get(position);
        }

        @Override
        public void onBindViewHolder(SkuViewHolder viewHolder, final int position) {

            final NbbSkuDetails skuDetails = getItem(position);

            // Assigned before the null check so a recycled holder never keeps the item of a row it
            // showed before.
            viewHolder.skuDetails = skuDetails;

            if (null == skuDetails) return;

            // Every styled attribute is reset here before the recommended styling is applied,
            // because holders are recycled and would otherwise keep the previous row's label,
            // background and button tint.
            viewHolder.itemView.setBackgroundResource(R.drawable.rounded_border_normal_offer);

            // Always hide the countdown by default while binding a row
            viewHolder.countdownLayout.setVisibility(View.GONE);

            viewHolder.labelView.setText("");
            viewHolder.labelView.setVisibility(View.GONE);
            viewHolder.limitedTimeView.setText("");
            viewHolder.stateButton.setBackgroundTintList(
                    ContextCompat.getColorStateList(requireContext(),
                    R.color.button_normal_bg));
            // A trailing parenthesized group is cut from the title; for example, "Pro (Extra)"
            // shows as "Pro ".
            viewHolder.titleView.setText(TitleCleaner.stripTrailingParentheses(skuDetails.title));
            viewHolder.shineView.setVisibility(View.GONE);

            // Highlight recommended SKUs with a label and a distinct background
            if (viewHolder.skuDetails.isRecommended()) {
                viewHolder.labelView.setText(requireContext().getResources().getString(R.string.recommended));
                viewHolder.labelView.setVisibility(View.VISIBLE);

                viewHolder.itemView.setBackgroundResource(R.drawable.rounded_limited_time_offer_rectangle_shape);
                // Green button for recommended SKUs
                viewHolder.stateButton.setBackgroundTintList(
                        ContextCompat.getColorStateList(requireContext(),
                                R.color.green_ios));
            }

            viewHolder.priceView.setText(skuDetails.price);
            viewHolder.descriptionView.setText(skuDetails.description);

            // Click action: a purchased item shows the already-purchased toast; a one-time
            // non-consumable item while premium is owned shows the already-owned toast; any other
            // item starts the purchase flow.
            int ownTextId = skuDetails.isPurchased? R.string.button_own : R.string.button_buy;
            boolean canPurchase = true;

            // If the premium subscription is purchased, one-time non-consumable
            // products are shown as owned.
            if (skuDetails.isOnetimeNotConsumable() && premiumSubsPurchased) {
                ownTextId = R.string.button_own;
                canPurchase = false;
            }

            viewHolder.stateButton.setText(ownTextId);
            View.OnClickListener clickListener;

            if (skuDetails.isPurchased) {
                clickListener = this::showAlreadyPurchased;
            } else if (!canPurchase) {
                clickListener = this::showAlreadyOwned;
            } else {
                clickListener = view -> launchPurchase(skuDetails, view);
            }

            // if upgrade / downgrade existing subs
            if (skuDetails.isSubs() && !skuDetails.isPurchased) {
                String oldPurchaseToken = findActiveSubscriptionToken(skuDetails);
                // TextUtils.isEmpty is true for both null and "", so a found subscription without
                // a token keeps the normal action.
                if (!TextUtils.isEmpty(oldPurchaseToken)) {
                    clickListener = view -> launchReplacementPurchase(skuDetails, oldPurchaseToken, view);
                    viewHolder.stateButton.setText(R.string.button_replace);
                }
            }

            viewHolder.stateButton.setOnClickListener(clickListener);
        }

        @Override
        public SkuViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext())
                                      .inflate(R.layout.sku_detail_purchase_row, viewGroup, false);

            return new SkuViewHolder(view);
        }

        /**
         * Walks the shown list in order and returns the purchase token of the first purchased
         * subscription whose sku differs, ignoring case, from the given item's; it returns "" when
         * the list is null or no such subscription exists.
         */
        private String findActiveSubscriptionToken(NbbSkuDetails skuDetails) {
            if (skuDetailsList == null) {
                return "";
            }

            for (NbbSkuDetails sd : skuDetailsList) {
                if (sd.isSubs()) {
                    if (sd.isPurchased && !sd.sku.equalsIgnoreCase(skuDetails.sku)) {
                        return sd.purchaseToken;
                    }
                }
            }

            return "";
        }

        private void showAlreadyPurchased(View view) {
            // The application context is used for the toast; the clicked view is not used.
            ToastMaker.makeText(requireContext().getApplicationContext(),
                    R.string.alert_already_purchased,
                    Toast.LENGTH_SHORT).show();
        }

        private void showAlreadyOwned(View view) {
            ToastMaker.makeText(requireContext().getApplicationContext(),
                    R.string.alert_already_owned_with_subscription,
                    Toast.LENGTH_SHORT).show();
        }

        /**
         * The clicked view is not used; the billing singleton starts the flow for the given item
         * on the current activity.
         */
        private void launchPurchase(NbbSkuDetails skuDetails, View view) {
            NbbBilling.getInstance(requireContext())
                               .initiatePurchaseFlow(requireActivity(), skuDetails);
        }

        /**
         * The third parameter receives the purchase token returned by findActiveSubscriptionToken.
         * It is passed after the flag true as the last argument of initiatePurchaseFlow.
         */
        private void launchReplacementPurchase(NbbSkuDetails skuDetails,
                                               String oldProductSku,
                                               View view) {
            Context applicationContext = requireContext().getApplicationContext();
            NbbBilling.getInstance(applicationContext)
                               .initiatePurchaseFlow(requireActivity(),
                                       skuDetails,
                                       true,
                                       oldProductSku);
        }
    }
}
