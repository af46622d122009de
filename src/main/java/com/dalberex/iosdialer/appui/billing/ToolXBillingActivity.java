/*
 * Screen that hosts the billing fragment under a close button, using view binding. The fragment is
 * added only on first creation, and the billing lifecycle observer is attached to this activity's
 * lifecycle each time it is created.
 */
package com.dalberex.iosdialer.appui.billing;

import android.os.Bundle;
import android.view.View;

import app.billing.ui.BillingFragment;
import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.base.BaseActivity;
import com.dralevo.billing.NbbBilling;
import app.databinding.NbbBillingBinding;

public class ToolXBillingActivity extends BaseActivity {
    NbbBillingBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = NbbBillingBinding.inflate(getLayoutInflater());
        // BaseActivity's setContentView(View) also looks up the loading overlay in this layout.
        setContentView(this.binding.getRoot());
        this.binding.closeIcon.setOnClickListener(view -> onCloseClicked(view));
        // After recreation the fragment manager restores the fragment itself, so replacing it
        // again would create a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.nbbBillingFragmentContainer, BillingFragment.newInstance()).commit();
        }
        getLifecycle().addObserver(NbbBilling.getInstance(this).billingFragmentViewLifecycleObserver);
    }

    private void onCloseClicked(View v) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
