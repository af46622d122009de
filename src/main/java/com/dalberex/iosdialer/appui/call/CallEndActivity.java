package com.dalberex.iosdialer.appui.call;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telecom.DisconnectCause;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import android.view.Window;

import androidx.core.content.ContextCompat;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.base.BaseActivity;
import com.dalberex.iosdialer.appui.main.MainActivity;
import com.dalberex.iosdialer.remoteconfig.NbbRemoteConfigReader;
import com.google.android.gms.ads.nativead.NativeAd;
import com.dralevo.ads.NbbAppOpenAd;
import com.dralevo.ads.NbbNativeAd2;
import com.dralevo.ads.NbbNativeAdUtils;
import com.dralevo.billing.NbbBilling;
import com.dralevo.contactlog.contacts.NbbContactUtils;
import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbUtils;

import app.ads.MainActivityNativeAd;
import app.databinding.CallEndBinding;
import app.util2.TimeUtils;
import toast.ToastMaker;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 통화 종료 후 표시되는 전체 화면 액티비티
 * - 네비게이션 바 숨김 (immersive sticky)
 * - 아래에서 위로 슬라이드되는 애니메이션
 */
public class CallEndActivity extends BaseActivity {
    private CallEndBinding binding;

    // 전화번호 정보 (다이얼 버튼 클릭 시 필요)
    private String phoneNumber;
    private String formattedNumber;

    // 통화 종료 시간
    private Date callEndTime;

    // 네이티브 광고 로더
    private MainActivityNativeAd nativeAdLoader;

    // 슬라이드 애니메이션 실행 여부 (중복 방지)
    private boolean slideShown;

    // 현재 실행 중인 슬라이드 애니메이션
    private Animation slideAnimation;

    // 지연 실행을 위한 Handler (revealCard에서 사용)
    private Handler mainHandler = new Handler();

    /**
     * Intent에서 전달받은 통화 정보를 UI에 바인딩
     * - 연락처 정보 (이름, 번호, 사진)
     * - 통화 시간 및 상태
     * - 지역 정보
     */
    private void bindCallInfo(Intent i) {
        long contactId = i.getLongExtra("contact_id", -1);
        long endCallTime = i.getLongExtra("end_call_time", -1);
        phoneNumber = i.getStringExtra("number");
        formattedNumber = i.getStringExtra("formatted_number");

        String contactName = i.getStringExtra("name");
        String contactPhotoUri = i.getStringExtra("photo_uri");
        String numberWithTypeLabel = i.getStringExtra("number_with_type_label");
        String location = i.getStringExtra("location");
        long duration = i.getLongExtra("duration", -1);
        int disconnectNumber = i.getIntExtra("disconnect_type", -1);

        // Defaults to the current time. It is replaced only when the caller supplies
        // "end_call_time" as epoch milliseconds.
        callEndTime = Calendar.getInstance().getTime();

        if (endCallTime != -1) {
            Date callTime = new Date();
            callTime.setTime(endCallTime);
            callEndTime = callTime;
        }

        // Missing extras become empty strings so the isEmpty and equals checks below never see
        // null. An empty phoneNumber still reaches the dial, SMS and contact actions.
        if (phoneNumber == null) phoneNumber = "";
        if (formattedNumber == null) formattedNumber = "";
        if (numberWithTypeLabel == null) numberWithTypeLabel = "";
        if (contactName == null) contactName = "";
        if (location == null) location = "";

        // 카드는 onResume에서 slideInCard()로 드러냄. 여기서는 숨겨 둠.
        binding.animatorContainer.setVisibility(View.GONE);
        binding.imgBlankProfile.setVisibility(View.GONE);

        // 연락처 사진 설정 (사진 URI가 있으면 표시, 없으면 이니셜 표시)
        if (contactId != -1) {
            if (contactPhotoUri != null && !contactPhotoUri.isEmpty()) {
                // 사진 URI가 있는 경우 이미지 표시
                binding.imgContactIcon.setState(2);
                binding.imgContactIcon.setImageURI(Uri.parse(contactPhotoUri));

            } else {
                // 사진이 없는 경우 이니셜 표시
                binding.imgContactIcon.setState(1);
                binding.imgContactIcon.setText(contactName);
                binding.imgContactIcon.setTextColor(ContextCompat.getColor(this, R.color.main_app_color));
            }
        } else {
            // 연락처에 없는 번호는 빈 프로필 이미지 표시
            binding.imgBlankProfile.setVisibility(View.VISIBLE);
            binding.imgContactIcon.setState(1);
            binding.imgContactIcon.setTextColor(Color.TRANSPARENT);
        }

        // 이름 또는 번호 표시 및 버튼 표시/숨김 설정
        if (!contactName.isEmpty()) {
            // 이름이 있으면: Edit Contact 버튼 표시, Add Contact 버튼 숨김
            binding.txtCallNameOrNumber.setText(contactName);

            binding.cardAddContact.setVisibility(View.GONE);
            binding.cardEditContact.setVisibility(View.VISIBLE);
        } else {
            // 이름이 없으면: Add Contact 버튼 표시, Edit Contact 버튼 숨김
            binding.txtCallNameOrNumber.setText(formattedNumber);
            binding.cardAddContact.setVisibility(View.VISIBLE);
            binding.cardEditContact.setVisibility(View.GONE);
        }

        // 전화번호 타입 라벨 (Mobile, Home, Work 등)
        binding.numberWithTypeLabel.setText(numberWithTypeLabel);


        if (!location.equals("")) {
            binding.txtCallRegion.setVisibility(View.VISIBLE);
            binding.txtCallRegion.setText(location);
        } else {
            binding.txtCallRegion.setVisibility(View.GONE);
        }

        // 통화 종료 상태 텍스트 설정
        if (disconnectNumber == DisconnectCause.MISSED) {
            binding.txtCallEndStatus.setText(getResources().getString(R.string.call_status_missed));
            binding.txtCallEndStatus.setTextColor(ContextCompat.getColor(this, R.color.decline));
            binding.txtEndCallTime.setTextColor(ContextCompat.getColor(this, R.color.decline));
            NbbLog.i("It's missed call");
        } else {
            binding.txtCallEndStatus.setText(getResources().getString(R.string.call_end));
            binding.txtCallEndStatus.setTextColor(ContextCompat.getColor(this, R.color.grey_default));
            binding.txtEndCallTime.setTextColor(ContextCompat.getColor(this, R.color.grey_default));
        }

        try {
            // 통화 지속 시간 포맷팅 (HH:MM:SS 또는 MM:SS 형식)
            String callTimeText = formatDuration(duration);
            binding.txtCallingTime.setText(callTimeText);
            // A missing "duration" extra defaults to -1, which formatDuration turns into "00:00".
            // This check blanks the text so an unknown length shows as nothing rather than as
            // zero.
            if (duration == -1) {
                binding.txtCallingTime.setText("");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 카드 노출 애니메이션 (아래→위 슬라이드). 한 번만 실행
     */
    private void revealCard() {
        if (NbbUtils.nbbIsFinishing(this)) return;
        // The slide plays once per activity instance. Later resumes find slideShown set and leave
        // the card as it is.
        if (slideShown) return;
        slideInCard();
        slideShown = true;
    }



    /**
     * 닫기 버튼 클릭 핸들러
     */
    private void onCloseClick(View view) {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * 연락처 추가 버튼 클릭 핸들러
     */
    private void onAddContactClick(View view) {
        boolean preventNotNullCall = NbbContactUtils.addContact(this, phoneNumber);
        if (!preventNotNullCall) {
            ToastMaker.makeText(this,R.string.add_to_system_contacts_manually,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 다이얼 버튼 클릭 핸들러
     * - MainActivity로 전화번호 전달
     * - 다이얼러 화면 표시
     */
    private void onDialClick(View view) {
        // The screen is finished before launching the dialer. With NEW_TASK | CLEAR_TOP,
        // MainActivity receives ACTION_DIAL carrying the URI-encoded number.
        finish();
        // MainActivity 다이얼러로 전달
        Intent dial = new Intent(this, MainActivity.class);
        dial.setAction(Intent.ACTION_DIAL);
        dial.setData(Uri.parse("tel:" + Uri.encode(phoneNumber)));
        dial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
         startActivity(dial); // 무조건 다이얼러 화면 보여줌

    }

    /**
     * 시스템 UI를 숨김 (네비게이션 바 숨김, immersive sticky)
     */
    private void hideSystemUi() {
        if (NbbUtils.nbbIsFinishing(this)) return;

        final View decorView = getWindow().getDecorView();

        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(flags);
    }


    /**
     * 카드를 아래에서 위로 슬라이드하며 표시하는 애니메이션
     */
    private void slideInCard() {
        // Any running slide is cancelled before a new one is loaded, so two animations never drive
        // the container at once.
        if (slideAnimation != null) {
            slideAnimation.cancel();
            slideAnimation = null;
        }

        binding.animatorContainer.setVisibility(View.VISIBLE);

        // 애니메이션 로드 및 시작
        slideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up_call_end);
        binding.animatorContainer.startAnimation(slideAnimation);
    }


    /**
     * 액티비티 생성 시 초기화 작업
     * - 자동 회전 비활성화
     * - 시스템 UI 숨김 및 다크 모드 대응
     * - 광고 로드 및 표시
     * - 버튼 클릭 리스너 설정
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        // System UI flags are applied before super.onCreate and again below. The later
        // setSystemUiVisibility call keeps these flags and changes only the status bar icon flag.
        hideSystemUi();
        // 자동 방향 회전 비활성화 (API 26 예외 처리)
        if (Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        this.binding = CallEndBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        getWindow().setStatusBarColor(getColor(R.color.grey_50));
        // 시스템 바 아이콘 색상 설정 (다크 모드 대응)
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); // light icon
        } else {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); // dark icon
        }

        bindCallInfo(getIntent());

        // 버튼 클릭 리스너 설정
        binding.imgClose.setOnClickListener(this::onCloseClick);
        binding.btnAddContact.setOnClickListener(this::onAddContactClick);
        binding.btnEditContact.setOnClickListener(this::onAddToExistingClick);
        binding.btnSentSms.setOnClickListener(this::onSmsClick);
        binding.btnCallBack.setOnClickListener(this::onDialClick);


        boolean isPurchased = NbbBilling.getInstance(this).isPremiumSubsPurchased();
        NbbRemoteConfigReader remote = NbbRemoteConfigReader.getInstance(this);
        remote.getIsMainActivity2Active();

        int orientation = 0;

        // Android 8 (API 26) 기기에서는 현재 화면 회전 상태 확인
        if (Build.VERSION.SDK_INT == 26) {
            orientation = getResources().getConfiguration().orientation;
        }

        nativeAdLoader = MainActivityNativeAd.getInstance(this);
        binding.adContainer.setVisibility(View.GONE);
        // Premium subscribers never request an ad, and the container stays GONE. It becomes
        // visible only once an ad loads and the screen is still alive.
        if (!isPurchased) {
            nativeAdLoader.loadAd(this, new NbbNativeAd2.OnAdLoadedListener() {
                @Override
                public void onAdLoaded(NativeAd nativeAd) {
                    if (NbbUtils.nbbIsFinishing(CallEndActivity.this))
                        return;
                    binding.adContainer.setVisibility(View.VISIBLE);
                    NbbNativeAdUtils.showAd(CallEndActivity.this, binding.adContainer, nativeAd, true);

                }
            });
        }
    }

    /**
     * 통화 종료 시간 표시
     * - 30초마다 업데이트하는 Runnable
     */
    private final Runnable durationTicker = new Runnable() {
        @Override
        public void run() {
            if (NbbUtils.nbbIsFinishing(CallEndActivity.this)) return;
            if (callEndTime != null) {
                binding.txtEndCallTime.setText(TimeUtils.relativeTimeText(callEndTime));
            }
            // The ticker clears its own handler queue before re-posting, so at most one pending
            // tick remains. Ticks then repeat every 30 seconds while the activity is resumed.
            timerHandler.removeCallbacksAndMessages(null);
            timerHandler.postDelayed(this, 30_000);
        }
    };
    private Handler timerHandler = new Handler();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NbbLog.i("CallEndActivity onDestroy");

        // Handler 콜백 제거 (메모리 누수 방지)
        mainHandler.removeCallbacksAndMessages(null);
        timerHandler.removeCallbacksAndMessages(null);

        // 슬라이드 애니메이션 취소
        if (slideAnimation != null) {
            slideAnimation.cancel();
            slideAnimation = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NbbLog.i("call_end_activity has onNewIntent");
        finish();
        // The running instance is finished and the new intent is relaunched as a fresh activity,
        // so its call info binds through onCreate.
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NbbLog.i("onPause");
        // Both handlers are cleared on pause, so the reveal and the ticker never run while the
        // screen is not visible.
        mainHandler.removeCallbacksAndMessages(null);
        timerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NbbLog.i("onResume");

        // 약간 지연 후 카드 표시 (초기 렌더와 겹치지 않도록)
        mainHandler.removeCallbacksAndMessages(null);
        // Card reveal is delayed 200 ms after resume. Any reveal still pending from an earlier
        // resume is cleared first, so only one is ever queued.
        mainHandler.postDelayed(revealRunnable, 200);


        // duration tick 재시작
        timerHandler.removeCallbacksAndMessages(null);
        // The first relative-time update lands 1.5 s after resume. Until then the end-time text is
        // only what the layout supplies.
        timerHandler.postDelayed(durationTicker, 1500);
    }

    private Runnable revealRunnable = () -> revealCard();

    @Override
    public void onStart() {
        super.onStart();
        // App-open ads are blocked from start to stop so none covers this screen. The permission
        // is restored before super.onStop.
        NbbAppOpenAd.setAdPermittedToShow("CallEndActivity", false);
    }

    @Override
    public void onStop() {
        NbbAppOpenAd.setAdPermittedToShow("CallEndActivity", true);
        super.onStop();
    }

    /**
     * 밀리초(long) → HH:MM:SS 또는 MM:SS 포맷
     */
    private String formatDuration(long millis) {
        long seconds = millis / 1000;
        long sec = seconds % 60;
        long min = (seconds / 60) % 60;
        long hr = seconds / 3600;
        if (hr > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hr, min, sec);
        }
        return String.format(Locale.US, "%02d:%02d", min, sec);
    }

    // Contact Helpers

    private void onAddToExistingClick(View view) {
        // 전화번호를 기존 연락처에 추가
        NbbContactUtils.addToExistingContact(this, phoneNumber);
    }

    private void onSmsClick(View view) {
        // SMS 앱 열기
        NbbContactUtils.smsNumber(this, phoneNumber);
    }
}
