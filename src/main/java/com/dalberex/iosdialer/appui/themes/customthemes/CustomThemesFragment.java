/*
 * Shows the user's custom call themes in a two-column grid and lets the user open, delete or
 * create them. The theme manager's LiveData feeds updateThemes, which swaps in the new map and a
 * positional array snapshot that the adapter binds from. Creating a theme first goes through
 * requirePermission: with permissions it posts the media picker, and otherwise it shows a
 * permission dialog and waits on an event keyed by a new id. Deleting goes from a row's edit
 * button to a single shared popup, then a confirmation dialog, then the manager. An optional
 * per-contact pref from the arguments hides the edit buttons and is forwarded to every screen this
 * fragment opens.
 */
package com.dalberex.iosdialer.appui.themes.customthemes;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.ContactSpecificPref;
import com.dalberex.iosdialer.calltheme.CallThemeDetail;
import com.bumptech.glide.Glide;
import com.dralevo.billing.NbbBilling;
import com.dralevo.billing.data.NbbSkuDetails;
import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbEvent2;

import callerinfo.CallerInfo;
import callerinfo.CallerInfoRepository;
import app.databinding.CustomThemesBinding;
import app.dialogs.PhotoVideoStoragePermissionDialogFragment;
import app.util2.RandomPaletteColors;
import app.util2.SystemUtils;
import app.permission.PermissionUtils;
import toast.ToastMaker;

import java.util.LinkedHashMap;

public class CustomThemesFragment extends Fragment {

    /**
     * Obtained in onCreate; only used to observe SKU details for logging.
     */
    private NbbBilling billing;
    /**
     * One popup per view, built in onViewCreated and dismissed and nulled in onDestroyView; rows
     * share it, and each show rebinds its delete listener.
     */
    private PopupWindow popupWindow;
    /**
     * Id of the event the permission dialog reports its result to; a fresh one is made on each
     * request.
     */
    private String pendingEventId;
    private LinkedHashMap<String, CallThemeDetail> themes = new LinkedHashMap<>();
    /**
     * Positional snapshot of the map's values in insertion order, so position n is the nth
     * inserted theme; always replaced together with the map.
     */
    private CallThemeDetail[] themeArray = new CallThemeDetail[0];
    private CustomThemesBinding binding;
    /**
     * Non-null puts the fragment in per-contact mode: edit buttons are hidden and the pref travels
     * with each launched intent under "arg_csp".
     */
    private ContactSpecificPref contactPref;
    private CallerInfoRepository contactCache;
    private CallThemeDetail selectedTheme;

    /**
     * A code of 0 means granted and -1 means denied, as the toasts show. A null bundle, such as an
     * event with no value yet, is ignored.
     */
    private void onPermissionResult(Runnable action, Bundle bundle) {
        if (bundle == null) {
            return;
        }

        if (NbbEvent2.getInt(bundle) == 0) {
            ToastMaker.makeText(requireContext(), R.string.msg_permission_granted, Toast.LENGTH_SHORT).show();
            if (action != null) {
                // Posting instead of calling directly runs the action after the current observer
                // callback has returned.
                new Handler().post(action);
            }
        } else if (NbbEvent2.getInt(bundle) == -1) {
            ToastMaker.makeText(requireContext(), R.string.error_please_grant_permission, Toast.LENGTH_SHORT).show();
        } else {
            NbbLog.i("Illegal statement: should not run here");
        }
    }

    /**
     * Example: going from 3 to 4 themes triggers a full refresh. Replacing 3 themes with 3 others
     * rebinds rows 0–2 as changes, because only the size is compared.
     */
    private void updateThemes(
            ThemeAdapter adapter,
            LinkedHashMap<String, CallThemeDetail> themes1
    ) {
        if (themes1 == null) {
            return;
        }
        // Must be computed before the assignment below, after which both sizes would match.
        boolean bigChange = themes.size() != themes1.size();
        themes = themes1;
        themeArray = themes.values().toArray(new CallThemeDetail[0]);

        if (bigChange) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemRangeChanged(0, themes.size());
        }
    }

    /**
     * Only logs the collection and the recommended SKU's title; it touches no UI, which is why it
     * can be static.
     */
    private static void showRecommendedSku(LinkedHashMap<String, NbbSkuDetails> data) {
        if (data == null) {
            return;
        }
        NbbLog.i("CustomThemesFragment", data.toString());

        NbbSkuDetails sku = NbbBilling.getRecommendedSkuDetailsFromSkuDetailsCollection(data.values());
        if (sku != null) {
            NbbLog.i("CustomThemesFragment", "Recommended Sku Title: " + sku.skuDetails.getTitle());
            sku.skuDetails.getTitle();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Same key that newInstance writes and that the intents forward.
            contactPref = getArguments().getParcelable("arg_csp");
        }
        // Needs a context, so it waits for onCreate instead of field initialisation.
        billing = NbbBilling.getInstance(requireContext());
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = CustomThemesBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding is only valid between onCreateView and here, which is why the observers
        // below use the view lifecycle owner, not the fragment.
        binding = null;
        // Dismissed so the popup does not outlive the view it was anchored to.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Built first so showPopupMenu always finds a popup once rows can be clicked.
        createPopup();
        CustomThemeManager themeManager = CustomThemeManager.getInstance(requireContext());
        contactCache = CallerInfoRepository.getInstance(requireContext());
        ThemeAdapter adapter = new ThemeAdapter();
        binding.customThemesRecyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        binding.customThemesRecyclerView.setAdapter(adapter);
        binding.floatDIY.setOnClickListener(this::onAddClick);
        billing.getNbbSkuDetailsCollection().observe(getViewLifecycleOwner(), data -> showRecommendedSku(data));
        // The manager's own lifecycle observer follows this view's lifecycle, not the fragment's.
        getViewLifecycleOwner().getLifecycle().addObserver(themeManager.lifecycleObserver);

        // The lambda captures this adapter, so every emission refreshes the grid made in this
        // call.
        themeManager.getThemes().observe(
                getViewLifecycleOwner(),
                themes -> updateThemes(adapter, themes)
        );
    }

    /**
     * Inner class so it can read the fragment's themeArray, themes and contactPref directly.
     */
    private class ThemeAdapter extends RecyclerView.Adapter<ThemeViewHolder> {

        private void onMoreClick(CallThemeDetail theme, View v) {
            showPopupMenu(v, theme);
        }

        /**
         * Opens the theme by id; the view argument is unused beyond the click signature.
         */
        private void openTheme(CallThemeDetail theme, View v) {
            Intent intent = new Intent(requireContext(), CustomThemeActivity.class);
            intent.putExtra("id", theme.id);
            if (contactPref != null) {
                intent.putExtra("arg_csp", contactPref);
            }
            startActivity(intent);
        }

        @Override
        public void onBindViewHolder(ThemeViewHolder holder, int position) {
            // Guards against a position past the array, since the item count comes from the map.
            if (themeArray.length <= position) {
                return;
            }

            CallThemeDetail theme = themeArray[position];

            if (theme.hasBgm()) {
                holder.bgmIcon.setVisibility(View.VISIBLE);
            } else {
                holder.bgmIcon.setVisibility(View.GONE);
            }
            if (contactPref != null) {
                holder.editButton.setVisibility(View.GONE);
            } else {
                holder.editButton.setVisibility(View.VISIBLE);
            }
            // The theme's name is the image source. The placeholder colour is derived from the
            // id's hash, so a theme gets the same colour on every bind.
            Glide.with(CustomThemesFragment.this).load(theme.name)
                   .placeholder(new ColorDrawable(RandomPaletteColors.randomPaletteColor(theme.id.hashCode(), true)))
                   .into(holder.previewImage);
            // Caller info is keyed by the hash of the theme id; the profile views are only set
            // when an entry exists.
            CallerInfo info = contactCache.getCallerInfo(theme.id.hashCode());

            if (info != null) {
                Glide.with(CustomThemesFragment.this).load(info.photo)
                        .placeholder(R.drawable.person_recent)
                        .circleCrop()
                        .into(holder.profileImage);
                holder.profileName.setText(info.name);
            }
            // Listeners are set on every bind so a recycled holder acts on the theme now shown in
            // it.
            holder.itemView.setOnClickListener((v) -> openTheme(theme, v));
            holder.editButton.setOnClickListener((v) -> onMoreClick(theme, v));
        }

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.list_item_custom_themes, parent, false);
            return new ThemeViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }
    }

    /**
     * Caches the views of one list_item_custom_themes row, found once when the holder is created.
     */
    private static class ThemeViewHolder extends RecyclerView.ViewHolder {

        private final ImageView previewImage;
        private final ImageView profileImage;
        private final AppCompatTextView profileName;
        private final ImageView editButton;
        private ImageView bgmIcon;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.image);
            profileImage = itemView.findViewById(R.id.fakePersonProfileImage);
            profileName = itemView.findViewById(R.id.fakeProfileName);
            editButton = itemView.findViewById(R.id.imgEditTheme);
            bgmIcon = itemView.findViewById(R.id.imgIsBgm);
        }

    }

    /**
     * A null pref leaves the bundle empty, so onCreate reads null and the fragment runs in general
     * mode.
     */
    public static CustomThemesFragment newInstance(ContactSpecificPref csp) {
        CustomThemesFragment fragment = new CustomThemesFragment();
        Bundle bundle = new Bundle();
        if (csp != null) {
            bundle.putParcelable("arg_csp", csp);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    private void onAddClick(View view) {
        requirePermission(this::openMediaPicker);
    }

    /**
     * The popup is dismissed before the dialog opens so the two never overlap.
     */
    private void onDeleteClick(CallThemeDetail theme, View view) {
        popupWindow.dismiss();
        confirmDelete(theme.id);
    }

    private void openMediaPicker() {
        Intent intent = new Intent(requireContext(), MediaPickEditActivity.class);
        if (contactPref != null) {
            intent.putExtra("arg_csp", contactPref);
        }
        startActivity(intent);
    }

    private void createPopup() {
        // Inflated without a parent because the popup window hosts it.
        View kek = LayoutInflater.from(requireContext()).inflate(R.layout.popup_window_custom_theme, null);
        // The final true makes the popup focusable.
        popupWindow = new PopupWindow(kek, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    private void showPopupMenu(View anchor, CallThemeDetail theme) {
        // Covers clicks that arrive after onDestroyView has nulled the popup.
        if (popupWindow == null) return;
        selectedTheme = theme;
        AppCompatTextView itemDelete = popupWindow.getContentView().findViewById(R.id.txtDeleteTheme);

        // Set up item click listeners
        itemDelete.setOnClickListener((v) -> onDeleteClick(theme, v));

        // Show the popup window
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * Deletion only happens on the positive button; cancel just dismisses the dialog.
     */
    private void confirmDelete(String id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(getString(R.string.confirm));
        builder.setMessage(getString(R.string.action_delete_custom_theme_message));
        builder.setNegativeButton(getString(R.string.common_nbb_action_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.action_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                CustomThemeManager.getInstance(requireContext()).deleteTheme(id);
            }
        });
        AlertDialog dialog = builder.show();
        // Colours are set after show() because AlertDialog only returns its buttons once the
        // dialog has been created.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(requireContext(), R.color.red_foreground));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(requireContext(), R.color.main_app_color));
    }

    /**
     * Returns true when every video permission is already held and the action is posted. Otherwise
     * it returns false, shows the dialog once, and runs the action later if the observed event
     * reports a grant.
     */
    private boolean requirePermission(Runnable action) {
        if (!PermissionUtils.hasAllPermissions(requireContext(), SystemUtils.videoPermissions)) {
            pendingEventId = NbbEvent2.newEventId();
            // The observer is bound to the view lifecycle, so a result arriving after the view is
            // gone is dropped.
            NbbEvent2.getInstance().getEvent(pendingEventId).observe(getViewLifecycleOwner(),
                    event -> onPermissionResult(action, event));
            PhotoVideoStoragePermissionDialogFragment.showIfNotShown(
                    getChildFragmentManager(),
                    pendingEventId
            );
            return false;
        }
        if (action != null) {
            new Handler().post(action);
        }
        return true;
    }

}
