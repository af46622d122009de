package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;

import com.dalberex.iosdialer.R;
import com.dralevo.ads.NbbRewardedVideoAdPlus;
import com.dralevo.util.NbbEvent2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * H7 unlock prompt: the user picks "watch an ad"; the rewarded ad (stand-in, never fills) ends in
 * the code's own no-reward answer, so the ringtone stays locked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WatchAdOrBuyPremiumDialogFragmentTest {

    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void watchAdChoiceIsReportedAndTheUnfilledAdGivesNoReward() {
        AppCompatActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        AtomicReference<Bundle> answer = new AtomicReference<>();
        String eventId = NbbEvent2.newEventId();

        NbbEvent2.getInstance().getEvent(eventId).observe(activity, answer::set);
        WatchAdOrBuyPremiumDialogFragment.showWhenActive(activity.getSupportFragmentManager(), activity, eventId,
                activity.getString(R.string.watch_ad_unlock_ringtone_dlg_title), "Premium", "$1.99", true);
        ShadowLooper.idleMainLooper();

        WatchAdOrBuyPremiumDialogFragment dialog = (WatchAdOrBuyPremiumDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("WatchAdOrBuyPremiumDialogFragment");
        View watchAd = dialog.getDialog().findViewById(R.id.btnWatchAd);
        assertEquals(View.VISIBLE, watchAd.getVisibility());
        watchAd.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, NbbEvent2.getInt(answer.get()));

        LiveData<Boolean> reward = NbbRewardedVideoAdPlus.getInstance(activity,
                activity.getString(R.string.rewarded_video_premium_ringtone_admob),
                activity.getString(R.string.rewarded_video_premium_ringtone_backup_interstitial_admob)).showAd(activity);
        ShadowLooper.idleMainLooper();
        assertTrue(reward.getValue() == null || !reward.getValue());
    }
}
