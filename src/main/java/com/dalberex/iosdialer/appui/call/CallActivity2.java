/*
 * Runs the full-screen screen for a phone call: the answer button while a call rings, the call
 * controls once it is dialing or active, plus caller details, a themed background, recording and a
 * reject-with-message popup. onStart registers with CallManager and replays the current primary
 * call through onCallAdded and onCallUpdated. onCallAdded stores the call address in callNumber
 * and debounces renderCall by 600 ms, which picks the incoming, outgoing or ongoing layout. A
 * main-thread timer ticks each second to refresh the elapsed time and the controls. Every action
 * button works on callNumber, and the screen finishes when the call service reports it has
 * stopped.
 */
package com.dalberex.iosdialer.appui.call;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;
import android.view.Window;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.base.BaseActivity;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.CspDataSource;
import com.dalberex.iosdialer.appui.dialpad.DialPadActivity;
import com.dalberex.iosdialer.appui.recording.RecordingPlayActivity;
import com.dalberex.iosdialer.appui.themes.CallThemesRepository;
import com.dalberex.iosdialer.calltheme.CallThemeDetail;
import com.dalberex.iosdialer.contactlog.ContactNumberUtils;
import com.dalberex.iosdialer.service.CallRecordingAccessibilityService;
import com.dalberex.iosdialer.service.CallService;
import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dralevo.ads.NbbAppOpenAd;
import com.dralevo.audiorecorder.NbbAudioRecorder;
import com.dralevo.contactlog.contacts.PhoneLookupAccount;
import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbUtils;
import com.dralevo.util.PhoneLookupListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Optional;

import app.databinding.CallActivityBinding;
import app.welvolix.VideoBgmFragment;
import app.util2.AnimationHelper;
import app.util2.ScreenWakeHelper;
import app.util2.SystemUtils;
import prefs.AppPrefs;
import prefs.ThemePrefs;
import incall.InCallDialpadFragment;
import callbutton.CallButtonClickListener;
import callbutton.CallView;
import k5.CallEvents;
import k5.CallManager;
import i5.ActiveCallInfo;
import a6.CallNotifier;
import com.dralevo.contactlog.contacts.NbbContactUtils;
import callerrors.CannotHoldCallException;
import callerrors.CannotMergeCallException;
import callerrors.CannotSwapCallsException;
import app.permission.PermissionUtils;
import toast.ToastMaker;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

public class CallActivity2 extends BaseActivity implements CallEvents.CallEventListener {
    /**
     * Theme states for themeState; starting at NO_THEME_ID makes the first applyThemeForState call
     * replace the background fragment whichever layout asks first.
     */
    static private int NO_THEME_ID = -1, INCOMING_THEME_ID = 0, OUTGOING_THEME_ID = 1;
    /**
     * callNumber is the address every button acts on and stays empty until onCallAdded runs;
     * lastNumber is the held call whose warning is shown, and clearHoldWarning empties it so the
     * next hold looks the contact up again.
     */
    private String callNumber = "", lastNumber = "";
    private boolean isIncomingCall, isTimerStarted = false, isHoldWarningShown = false;
    private String photoUri;
    /**
     * Stays -1 until a contact lookup in updateCallerInfo returns a match.
     */
    private long contactId = -1;
    private AnimationHelper animationHelper;
    private CallActivityBinding binding;
    private CallManager callManager;
    /**
     * displayName is fixed from the first call number seen and is the key for the theme lookup;
     * displayNameLabel is its formatted form, also set only once.
     */
    private String displayName = "", displayNameLabel = "";
    private Handler mainHandler, handler, handler2;
    private Runnable timerRunnable;
    private CallNotifier audioManager;
    /**
     * Last connect time read from CallManager; -1 means the call has not connected yet.
     */
    private long connectTimeMillis = -1;
    private int themeState = NO_THEME_ID;
    private CallThemesRepository themesRepository;
    private CspDataSource cspDataSource;
    private CallThemeDetail selectedTheme;
    /**
     * Set in onCreate when CallManager is not ready, in which case the activity finishes at once.
     */
    private boolean isCallFinished = false;
    /**
     * Ensures call permissions are requested at most once while this activity lives.
     */
    private boolean isCallPermissionRequested = false;
    private CallView callButtonView;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Renders run 600 ms after they are posted, so the activity may be finishing by then; the
     * check skips touching its views.
     */
    private void updateCallIfAlive(ActiveCallInfo activeCallInfo) {
        if (NbbUtils.nbbIsFinishing(CallActivity2.this)) {
            return;
        }
        renderCall(activeCallInfo);
    }

    /**
     * result.first holds the chosen CallThemeDetail; incoming calls take the theme color and other
     * calls the in-call background from ThemePrefs. The fragment is replaced only when themeState
     * changes, so the many renders of one call do not restart the video; commitAllowingStateLoss
     * avoids the IllegalStateException a plain commit throws if the callback lands after state was
     * saved.
     */
    private void applyThemeForState(boolean isIncoming, Pair result) {
        selectedTheme = (CallThemeDetail) result.first;
        int color = isIncoming
                ? ThemePrefs.getInstance(CallActivity2.this).getThemeColor(selectedTheme.id)
                : ThemePrefs.getInstance(CallActivity2.this).getInCallBackground(selectedTheme.id);

        if (isIncoming && themeState != INCOMING_THEME_ID) {
            themeState = INCOMING_THEME_ID;
            getSupportFragmentManager().beginTransaction().replace(R.id.themePlayerContainer,
                    VideoBgmFragment.newInstance(selectedTheme.path, selectedTheme.previewUrl, selectedTheme.downloadUrl, color, true, selectedTheme.hasBgm())).commitAllowingStateLoss();
        } else if (!isIncoming && themeState != OUTGOING_THEME_ID) {
            themeState = OUTGOING_THEME_ID;
            getSupportFragmentManager().beginTransaction().replace(R.id.themePlayerContainer,
                    VideoBgmFragment.newInstance(selectedTheme.path, selectedTheme.previewUrl, selectedTheme.downloadUrl, color, true, selectedTheme.hasBgm())).commitAllowingStateLoss();
        }
    }

    /**
     * Opens the call screen only while CallService reports a call in progress.
     */
    public static void launchIfInCall(Context context) {
        if (CallService.isInCall()) launch(context);
    }

    /**
     * Immersive sticky mode hides the navigation bar, which comes back briefly on a swipe and
     * hides again by itself.
     */
    private void enterFullscreen() {
        if (NbbUtils.nbbIsFinishing(CallActivity2.this)) {
            return;
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * The slide-in runs only when the name really changes, so repeated renders with the same
     * caller do not animate again.
     */
    private void setNameText(String name) {
        String currentName = binding.callDetailLayout.callNameText.getText().toString();
        binding.callDetailLayout.callNameText.setText(name);
        if (!currentName.equals(name)) {
            animationHelper.slideIn(binding.callDetailLayout.callNameText, false);
        }
    }

    /**
     * SINGLE_TOP with CLEAR_TOP reuses a running instance, which then gets onNewIntent, and
     * NEW_TASK lets callers without an activity context, such as a service, start it.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, CallActivity2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A conference shows a fixed label with the number and location hidden. Otherwise the contact
     * lookup runs asynchronously while the geocoded location is set right away. When the lookup
     * returns, the first account's non-empty name replaces the formatted number, and the number
     * line is shown only when that name differs from it; with no match the name view shows the
     * formatted number and the number line is hidden.
     */
    private void updateCallerInfo(ActiveCallInfo phoneCall, String networkCallAddress) {
        String label = networkCallAddress;
        if (phoneCall.isConference()) {
            label = getString(R.string.conference_call);
            setNameText(label);
            binding.callDetailLayout.callNumberText.setVisibility(View.GONE);
            binding.callDetailLayout.callLocationText.setVisibility(View.GONE);
        } else {
            NbbContactUtils.lookupContactNumbers(this, phoneCall.getNumber(), new PhoneLookupListener() {
                @Override
                public void onReturnPhoneLookupAccount(PhoneLookupAccount[] accounts) {
                    // The lookup answers later, possibly after the activity began finishing.
                    if (NbbUtils.nbbIsFinishing(CallActivity2.this)) {
                        return;
                    }
                    String labelx = networkCallAddress;
                    if (accounts.length > 0) {
                        PhoneLookupAccount account = accounts[0];
                        contactId = account.getContactId();
                        // A contact with an empty name keeps the formatted number as its label.
                        labelx = account.getName().equals("") ? labelx : account.getName();
                        photoUri = account.getPhotoUri();
                        // The photo loads only when the contact has one; otherwise the image view
                        // keeps its earlier state.
                        if (photoUri != null) loadPhoto(Uri.parse(photoUri));
                    }
                    setNameText(labelx);

                    if (!labelx.equalsIgnoreCase(networkCallAddress)) {
                        binding.callDetailLayout.callNumberText.setVisibility(View.VISIBLE);
                        binding.callDetailLayout.callNumberText.setText(networkCallAddress);
                    } else {
                        binding.callDetailLayout.callNumberText.setVisibility(View.GONE);
                    }
                }
            });

            // Location text is computed from the raw number and hidden when empty or null.
            String locationGeoDescription = ContactNumberUtils.getGeocodedLocation(this, phoneCall.getNumber());
            if (!TextUtils.isEmpty(locationGeoDescription)) {
                binding.callDetailLayout.callLocationText.setVisibility(View.VISIBLE);
                binding.callDetailLayout.callLocationText.setText(locationGeoDescription);
            } else {
                binding.callDetailLayout.callLocationText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this runs ahead of
        // super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        enterFullscreen();

        super.onCreate(savedInstanceState);

        binding = CallActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Hide the status bar
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            // getInsetsController can return null before the decor view exists, hence the check.
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars());
            }
        } else {
            // Legacy flag for older devices
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The popup is built up front so showRejectPopup finds it; it is released in onDestroy.
        createRejectPopup();
        // mainHandler drives the timer; handler debounces renders; handler2 is cleared with the
        // others in onDestroy. All are created before the early finish below because onDestroy
        // uses them and the binding even then.
        mainHandler = new Handler(Looper.getMainLooper());
        handler = new Handler();
        handler2 = new Handler();

        callManager = CallManager.getInstance();

        // Calling finish inside onCreate skips onStart and onResume and goes straight to
        // onDestroy, so the code below and the listener registration in onStart never run in this
        // case.
        isCallFinished = isCallMissing();
        if (isCallFinished) {
            finish();
            return;
        }

        themesRepository = CallThemesRepository.getInstance(this);
        cspDataSource = CspDataSource.getInstance(this);

        // Lets the call screen show and turn the display on above the lock screen; repeated in
        // onResume and onNewIntent.
        ScreenWakeHelper.showOverLockscreen(this);
        // The first tick comes after 100 ms; each tick reposts itself for one second later, so the
        // timer stops only when onDestroy clears mainHandler.
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                startTimer();
            }
        };
        mainHandler.postDelayed(timerRunnable, 100);

        animationHelper = new AnimationHelper(this);
        // Built on the application context, so the notifier does not hold this activity; it
        // switches audio to the in-call mode straight away.
        audioManager = new CallNotifier(getApplicationContext());

        audioManager.setAudioMode(CallNotifier.AudioMode.IN_CALL);

        binding.btnHangup.setOnClickListener(this::onEndCallClicked);

        // The hang-up button stays hidden until renderCall handles a call that is not ringing.
        binding.btnHangup.setVisibility(View.GONE);
        // A selected TextView is what lets a marquee ellipsize scroll a long name, if the layout
        // sets one.
        binding.callDetailLayout.callNameText.setSelected(true);

        binding.callActionHold.setOnClickListener(this::onHoldClicked);
        binding.callActionMute.setOnClickListener(this::onMuteClicked);
        binding.callActionSwap.setOnClickListener(this::onSwapClicked);
        binding.callActionMerge.setOnClickListener(this::onMergeClicked);
        binding.callActionKeypad.setOnClickListener(this::onKeypadClicked);
        binding.callActionSpeaker.setOnClickListener(this::onSpeakerClicked);
        binding.callActionAddCall.setOnClickListener(this::onAddCallClicked);
        // Both recording buttons share one handler; only one of their layouts is visible at a
        // time, chosen in updateControls.
        binding.callActionRecording.setOnClickListener(this::onRecordClicked);
        binding.callActionRecordingMultiCallActive.setOnClickListener(this::onRecordAltClicked);
        binding.btnRejectCallWithReplySms.setOnClickListener(this::showRejectPopup);
        binding.callRejectButtonPick.setOnClickListener(this::onEndCallAltClicked);

        // Read once at creation; it decides the analytics event, the stored flag and the suffix of
        // recording file names.
        isIncomingCall = CallService.isIncomingCallActive();
        if (isIncomingCall) {
            firebaseAnalytics.logEvent("EventIncomingCall", null);
            AppPrefs.getInstance(this).setIncomingCallEverMade(true);
        } else {
            firebaseAnalytics.logEvent("EventOutgoingCall", null);
            AppPrefs.getInstance(this).setOutgoingCallEverMade(true);
        }
    }

    /**
     * Ends the tracked call; before onCallAdded has run, callNumber is still an empty string.
     */
    private void onEndCallClicked(View view) {
        callManager.disconnect(callNumber);
    }

    private void onRecordClicked(View view) {
        // updateControls already makes the button unclickable when recording is not allowed; this
        // check covers a click that arrives before the next tick.
        boolean canRecord = callManager.canRecord();
        if (canRecord) toggleRecording();
    }

    private void onRecordAltClicked(View view) {
        boolean canRecord = callManager.canRecord();
        if (canRecord) toggleRecording();
    }

    /**
     * Starts the MP3 recorder, or stops it when it runs; the saved recording opens in
     * RecordingPlayActivity.
     */
    private void toggleRecording() {
        NbbAudioRecorder nbbAudioRecorder = NbbAudioRecorder.getInstance(this);
        // Any state other than idle, paused included, counts as running and is stopped.
        if (!nbbAudioRecorder.isIdle()) {
            nbbAudioRecorder.stopRecording();
            return;
        }
        // The file name is the short US date and time, the name shown on screen and the call
        // direction, with characters invalid in file names filtered out, plus the mp3 extension.
        String date = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.US).format(new Date());
        String name = binding.callDetailLayout.callNameText.getText().toString();
        LiveData<Uri> saved = nbbAudioRecorder.startRecording(getString(R.string.app_name),
                NbbUtils.filterOutInvalidCharInFileName(date + "-" + name + "-" + (isIncomingCall ? "incoming" : "outgoing")) + ".mp3");
        // The observer is bound to this activity's lifecycle, so the player opens only while the
        // screen is started; a null uri is ignored.
        if (saved != null) saved.observe(this, uri -> {
            if (uri == null) return;
            Intent intent = new Intent(this, RecordingPlayActivity.class);
            intent.putExtra("uri", uri);
            intent.putExtra("displayName", name);
            intent.putExtra("date", date);
            startActivity(intent);
        });
    }

    /**
     * Second end-call control; it behaves like the hang-up button.
     */
    private void onEndCallAltClicked(View view) {
        callManager.disconnect(callNumber);
    }

    private void onHoldClicked(View view) {
        // A refused hold only shows a toast; the hold button's state is then corrected by the next
        // render.
        try {
            callManager.hold(callNumber);
        } catch (CannotHoldCallException t) {
            ToastMaker.makeText(this, R.string.error_cant_hold_call, Toast.LENGTH_SHORT).show();
            t.printStackTrace();
        }
    }

    private void onMuteClicked(View view) {
        // The new state comes from the button's activated flag, not from the audio system;
        // refreshAudioState later syncs the button with the real audio state.
        boolean muted = isMuted();
        audioManager.setMuted(!muted);
        setMuteActivated(!muted);
    }

    private void onSwapClicked(View view) {
        // A failed swap leaves both calls as they were and just shows a toast.
        try {
            callManager.swap(callNumber);
        } catch (CannotSwapCallsException t) {
            ToastMaker.makeText(this, R.string.error_cant_swap_calls, Toast.LENGTH_SHORT).show();
            t.printStackTrace();
        }
    }

    private void onMergeClicked(View view) {
        try {
            // A failed merge leaves the calls separate and just shows a toast.
            callManager.merge(callNumber);
        } catch (CannotMergeCallException t) {
            ToastMaker.makeText(this, R.string.error_cant_merge_call, Toast.LENGTH_SHORT).show();
            t.printStackTrace();
        }
    }

    private void onKeypadClicked(View view) {
        // Each key the dialpad fragment reports comes back through onKeypadEvent.
        InCallDialpadFragment.show(getSupportFragmentManager(), this::onKeypadEvent);
    }

    private void onKeypadEvent(int keyCode, android.view.KeyEvent event) {
        // The end-call key hangs up; any other key sends its character as a DTMF tone on the
        // tracked call.
        if (keyCode == KeyEvent.KEYCODE_ENDCALL) {
            callManager.disconnect(callNumber);
        } else {
            callManager.sendDtmf(callNumber, event.getNumber());
        }
    }

    private void onSpeakerClicked(View view) {
        // Toggles from the button's flag; updateControls syncs it again from the audio state on
        // the next tick.
        boolean speakerOn = isSpeakerOn();
        audioManager.setSpeakerOn(!speakerOn);
        setSpeakerActivated(!speakerOn);
    }

    private void onAddCallClicked(View view) {
        // The button is activated only while the primary call is active or on hold, as set in
        // onCallUpdated; in any other state the user gets a toast.
        if (!binding.callActionAddCall.isActivated()) {
            String message = getString(R.string.cannot_add_calls_in_dialing);
            ToastMaker.makeToast(this, message, Toast.LENGTH_LONG).show();
            return;
        }
        // Opens the dial pad with an empty number and flags that mark it as started from this
        // screen.
        Intent dialIntent = new Intent(this, DialPadActivity.class);
        dialIntent.putExtra("unlock_screen", true);
        dialIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        dialIntent.putExtra("number", "");
        dialIntent.putExtra("start_from_callactivity", true);
        startActivity(dialIntent);
    }

    /**
     * Runs on every timer tick, once a second. It picks which recording layout shows, sets its
     * clickability and opacity (full at 255, dimmed at 190), sets the recording indicator and
     * syncs the speaker button.
     */
    void updateControls() {
        // With recording available, an outgoing call shows the single-call layout and any other
        // call the multi-call layout.
        if (handleRecordingAccessibility()) {
            if (callManager.isOutgoing()) {
                binding.relRecording.setVisibility(View.VISIBLE);
                binding.relRecordingMultiCallActive.setVisibility(View.GONE);
            } else {
                binding.relRecording.setVisibility(View.GONE);
                binding.relRecordingMultiCallActive.setVisibility(View.VISIBLE);
            }
        } else {
            binding.relRecordingMultiCallActive.setVisibility(View.GONE);
            binding.relRecording.setVisibility(View.GONE);
        }

        boolean canRecord = callManager.canRecord();
        if (canRecord) {
            binding.callActionRecording.setClickable(true);
            binding.callActionRecording.setImageAlpha(255);
            binding.callActionRecordingMultiCallActive.setClickable(true);
            binding.callActionRecordingMultiCallActive.setImageAlpha(255);
        } else {
            binding.callActionRecording.setClickable(false);
            binding.callActionRecording.setImageAlpha(190);
            binding.callActionRecordingMultiCallActive.setClickable(false);
            binding.callActionRecordingMultiCallActive.setImageAlpha(190);
        }

        NbbAudioRecorder nbbAudioRecorder = NbbAudioRecorder.getInstance(this);
        // The indicator shows recording only when the recorder is running and not paused.
        if (!nbbAudioRecorder.isIdle() && !nbbAudioRecorder.isPaused()) {
            binding.recordingText.setText(getResources().getString(R.string.recording_enable));
            binding.rippleRecording.startRippleAnimation();
            binding.callActionRecording.setImageResource(R.drawable.ic_recording_enable_on);
            binding.recordingTextMultiCallActive.setText(getResources().getString(R.string.recording_enable));
            binding.rippleRecordingMultiCallActive.startRippleAnimation();
            binding.callActionRecordingMultiCallActive.setImageResource(R.drawable.ic_recording_enable_on);
        } else {
            binding.recordingText.setText(getResources().getString(R.string.recording_disable));
            binding.rippleRecording.stopRippleAnimation();
            binding.callActionRecording.setImageResource(R.drawable.ic_recording_enable_off);
            binding.recordingTextMultiCallActive.setText(getResources().getString(R.string.recording_disable));
            binding.rippleRecordingMultiCallActive.stopRippleAnimation();
            binding.callActionRecordingMultiCallActive.setImageResource(R.drawable.ic_recording_enable_off);
        }
        // Keeps the speaker button matched to the audio state, even when something outside this
        // screen changed it.
        setSpeakerActivated(audioManager.isSpeakerOn());
    }

    /**
     * True when the call-recording accessibility service is enabled, which shows the record layouts;
     * it then also requests call permissions, once per screen.
     */
    private boolean handleRecordingAccessibility() {
        if (CallRecordingAccessibilityService.isEnabled(CallActivity2.this)) {
            // The flag is set before the request so later ticks of updateControls do not ask
            // again.
            if (!isCallPermissionRequested) {
                isCallPermissionRequested = true;
                PermissionUtils.requestPermissions(CallActivity2.this, SystemUtils.callPermissions);
            }
            return true;
        }
        return false;
    }

    /**
     * The activated flag is what onAddCallClicked checks; the half opacity shows the button as
     * unavailable.
     */
    public void setAddCallActivated(boolean b) {
        binding.callActionAddCall.setActivated(b);
        if (b) {
            binding.callActionAddCall.setAlpha(1.0f);
        } else {
            binding.callActionAddCall.setAlpha(0.5f);
        }
    }

    /**
     * A CallManager that is not ready means there is no call left to show.
     */
    public boolean isCallMissing() {
        return !CallManager.getInstance().isReady();
    }

    /**
     * Converts milliseconds to whole seconds for display: 125000 ms becomes 125 s, shown as 02:05.
     * Null slides the time view out.
     */
    public void updateDuration(Long connectTimeMillis) {
        if (connectTimeMillis != null) {
            animationHelper.slideIn(binding.callDetailLayout.callTimeText, true);
            binding.callDetailLayout.callTimeText.setText(DateUtils.formatElapsedTime(connectTimeMillis / 1000));
        } else {
            animationHelper.slideOut(binding.callDetailLayout.callTimeText, true, true);
        }
    }

    /**
     * Reposts itself first, so the one-second rhythm holds however long the updates below take.
     */
    private void startTimer() {
        mainHandler.postDelayed(timerRunnable, 1000);
        updateElapsedTime();
        updateControls();
    }

    /**
     * Glide shows the placeholder until the circular photo loads; a null uri hides the image view.
     */
    public void loadPhoto(Uri uri) {
        Glide.with(this)
                .load(uri)
                .placeholder(R.drawable.person_circle_vector)
                .circleCrop()
                .into(binding.callDetailLayout.callImage);
        binding.callDetailLayout.callImage.setVisibility(uri != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Mute and speaker state are read from the buttons' activated flags, not from the audio
     * system.
     */
    public boolean isMuted() {
        return binding.callActionMute.isActivated();
    }

    public boolean isSpeakerOn() {
        return binding.callActionSpeaker.isActivated();
    }

    public void setMuteActivated(boolean activated) {
        binding.callActionMute.setActivated(activated);
        setActionButtonSelected(binding.callActionMute, activated);
    }

    public void setSpeakerActivated(boolean activated) {
        binding.callActionSpeaker.setActivated(activated);
        setActionButtonSelected(binding.callActionSpeaker, activated);
    }

    /**
     * A fresh notifier is created and put in the in-call mode on each render; the speaker and mute
     * buttons then show the real audio state.
     */
    public void refreshAudioState() {
        CallNotifier audioManager = new CallNotifier(getApplicationContext());
        audioManager.setAudioMode(CallNotifier.AudioMode.IN_CALL);
        boolean isCurrentSpeakerMode = audioManager.isSpeakerOn();
        binding.callActionSpeaker.setActivated(isCurrentSpeakerMode);
        setActionButtonSelected(binding.callActionSpeaker, isCurrentSpeakerMode);

        boolean isMute = audioManager.isMuted();
        binding.callActionMute.setActivated(isMute);
        setActionButtonSelected(binding.callActionMute, isMute);
    }

    /**
     * The wobble runs only when the status text changes, so unchanged renders stay still.
     */
    public void setStatusText(String status) {
        String currentStatus = binding.callDetailLayout.callStateText.getText().toString();
        binding.callDetailLayout.callStateText.setText(status);
        if (!currentStatus.equals(status)) {
            animationHelper.wobble(binding.callDetailLayout.callStateText);
        }
    }

    /**
     * Used for calls that are neither ringing nor outgoing; the background takes the outgoing
     * theme.
     */
    public void showOngoingLayout() {
        binding.callActionContainer.setVisibility(View.VISIBLE);
        binding.incomingCallAnimationContainer.setVisibility(View.GONE);

        loadTheme(false);
    }

    /**
     * The banner is revealed and animated only when it becomes visible; later calls only change
     * its text.
     */
    public void showHoldWarning(String label) {
        binding.callBanner.setText(label);
        if (binding.callBanner.getVisibility() != View.VISIBLE) {
            binding.callBanner.setVisibility(View.VISIBLE);
            animationHelper.slideIn(binding.callBanner, true);
            binding.callBanner.showBanner();
        }
    }

    /**
     * Hides the controls, rebuilds the answer button and applies the incoming theme. The caller
     * shown is the call in the INCOMING state, with "Unknown" formatted in place of a null number.
     */
    public void showIncomingUi() {
        binding.callActionContainer.setVisibility(View.GONE);
        binding.incomingCallAnimationContainer.setVisibility(View.VISIBLE);
        binding.btnHangup.setVisibility(View.GONE);
        updateCallButton();

        loadTheme(true);

        Optional<ActiveCallInfo> incomingCall = callManager.findCall(ActiveCallInfo.CallState.INCOMING);
        if (incomingCall.isPresent()) {
            ActiveCallInfo phoneCall = incomingCall.get();
            String incomingCallerNumber = "Unknown";
            if (phoneCall.getNumber() != null) {
                incomingCallerNumber = phoneCall.getNumber();
            }
            updateCallerInfo(phoneCall, ContactNumberUtils.formatPhoneNumber(this, incomingCallerNumber));
        }
    }

    // Recreates the answer button view inside its container
    private void updateCallButton() {
        // The old view loses its listener and is released first, so a stale view can no longer
        // answer.
        if (callButtonView != null) {
            callButtonView.setCallButtonClickListener(null);
            callButtonView.release();
            callButtonView = null;
        }

        callButtonView = new CallView(this);
        callButtonView.setClickable(true);
        callButtonView.setFocusable(true);
        // Answering hides the incoming layout right away, before the next call update arrives.
        callButtonView.setCallButtonClickListener(new CallButtonClickListener() {
            @Override
            public void onCallButtonClicked() {
                binding.incomingCallAnimationContainer.setVisibility(View.GONE);
                callManager.answer(callNumber);
            }
        });
        // Clearing the container keeps exactly one answer button in it.
        binding.frameBottomCallAnimationContainer.removeAllViews();
        binding.frameBottomCallAnimationContainer.addView(callButtonView);
        callButtonView.start();
    }

    /**
     * Outgoing calls always use the single-call recording layout and never the multi-call one.
     */
    public void showOutgoingUi() {
        binding.callActionContainer.setVisibility(View.VISIBLE);
        binding.incomingCallAnimationContainer.setVisibility(View.GONE);
        binding.relRecordingMultiCallActive.setVisibility(View.GONE);

        if (handleRecordingAccessibility()) {
            binding.relRecording.setVisibility(View.VISIBLE);
        } else {
            binding.relRecording.setVisibility(View.GONE);
        }

        loadTheme(false);
    }

    private void loadTheme(boolean isIncoming) {
        // The theme is looked up by displayName, the first number seen; the callback applies it
        // for the requested layout.
        cspDataSource.requestTheme(displayName, (result) -> applyThemeForState(isIncoming, result));
    }

    public void setHoldActivated(boolean isOnHold) {
        binding.callActionHold.setActivated(isOnHold);
        // The background drawable shows whether the call is currently on hold.
        setActionButtonSelected(binding.callActionHold, isOnHold);
    }

    public void setHoldEnabled(boolean b) {
        binding.callActionHold.setEnabled(b);
    }

    public void setMuteEnabled(boolean b) {
        binding.callActionMute.setEnabled(b);
    }

    public void setSwapEnabled(boolean b) {
        binding.callActionSwap.setEnabled(b);
    }

    @Override
    public void onCallUpdated(ActiveCallInfo activeCallInfo) {
        // Calls that already carry a disconnect cause are ignored.
        if (activeCallInfo.getDisconnectCause() != null) {
            return;
        }

        Optional<ActiveCallInfo> callOptional = callManager.getPrimaryCall();
        if (callOptional.isPresent()) {
            ActiveCallInfo.CallState state = callOptional.get().getState();
            // Ringing or ending primary calls leave the add-call button as it was; ACTIVE or
            // HOLDING enables it and any other state, such as dialing, disables it.
            switch (state) {
                case INCOMING:
                case DISCONNECTING:
                case DISCONNECTED:
                    break;

                default:
                    setAddCallActivated(state == ActiveCallInfo.CallState.ACTIVE
                            || state == ActiveCallInfo.CallState.HOLDING);
                    break;
            }
        } else {
            // With no primary call, adding a call is disabled.
            setAddCallActivated(false);
        }

        boolean isCurrentlyInHold = callManager.findCallInState(ActiveCallInfo.CallState.HOLDING).isPresent();
        // True only when a HOLDING call exists and its address equals callNumber, the address the
        // buttons act on.
        boolean isOtherCallOnHold = isCurrentlyInHold
                && callManager.findCallInState(ActiveCallInfo.CallState.HOLDING).get().getAddress().equals(callNumber);
        if (isOtherCallOnHold) {
            clearHoldWarning();
        } else if (activeCallInfo.isOnHold()) {
            if (activeCallInfo.isConference()) {
                String label = getString(R.string.conference_call);
                String holdString = getString(R.string.warning_is_on_hold);
                showHoldWarning(String.format(holdString, label));
            } else {
                boolean updateUi = false;
                // The lookup runs only when the held address differs from the one last warned
                // about, so repeated updates of one held call do not query contacts again.
                if (!lastNumber.equalsIgnoreCase(activeCallInfo.getAddress())) {
                    lastNumber = activeCallInfo.getAddress();
                    updateUi = true;
                }

                if (updateUi) {
                    NbbContactUtils.lookupContactNumbers(this, activeCallInfo.getNumber(), new PhoneLookupListener() {
                        @Override
                        public void onReturnPhoneLookupAccount(PhoneLookupAccount[] accounts) {
                            if (NbbUtils.nbbIsFinishing(CallActivity2.this)) {
                                return;
                            }

                            // The warning appears only when the lookup finds a contact; a held
                            // number without a contact shows no banner.
                            if (accounts.length > 0) {
                                PhoneLookupAccount account = accounts[0];
                                String label = activeCallInfo.getNumber();
                                if (activeCallInfo.isConference()) {
                                    label = getString(R.string.conference_call);
                                } else {
                                    label = account.getName().equals("") ? label : account.getName();
                                }
                                String holdString = getString(R.string.warning_is_on_hold);
                                showHoldWarning(String.format(holdString, label));
                            }
                        }
                    });
                }
            }
        } else {
            // The warning is cleared only when no call at all is left on hold.
            if (callManager.countCalls(ActiveCallInfo.CallState.HOLDING) == 0) {
                clearHoldWarning();
            }
        }
    }

    /**
     * Emptying lastNumber makes the next held call trigger a fresh lookup and banner.
     */
    public void clearHoldWarning() {
        animationHelper.slideOut(binding.callBanner, true, false);
        lastNumber = "";
    }

    private void updateElapsedTime() {
        // -1 from CallManager means not connected yet, and the time view is hidden.
        long connectTimeMillis = callManager.getConnectTimeMillis();
        if (connectTimeMillis != -1) {
            updateDuration(connectTimeMillis);
            this.connectTimeMillis = connectTimeMillis;
        } else {
            updateDuration(null);
        }
    }

    @Override
    public void onCallAdded(ActiveCallInfo activeCallInfo) {
        // Calls that already carry a disconnect cause are ignored.
        if (activeCallInfo.getDisconnectCause() != null) {
            return;
        }

        String number = activeCallInfo.getNumber() != null ? activeCallInfo.getNumber() : "";

        // displayName and displayNameLabel are filled only while empty, so a second call does not
        // change the theme key.
        if (displayName.isEmpty()) {
            displayName = number;
        }

        String name = displayName;
        name = ContactNumberUtils.formatPhoneNumber(this, name);
        if (displayNameLabel.isEmpty()) {
            displayNameLabel = name;
        }

        // callNumber follows the address of the most recently added call.
        if (!callNumber.equalsIgnoreCase(activeCallInfo.getAddress())) {
            callNumber = activeCallInfo.getAddress();
        }

        // Pending renders are dropped and one is posted for 600 ms later, so a burst such as the
        // replay in onStart renders once, with the newest call.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> updateCallIfAlive(activeCallInfo), 600);
    }

    private void renderCall(ActiveCallInfo activeCallInfo) {
        // A ringing call takes over the whole screen whichever call triggered the render.
        if (callManager.hasCall(ActiveCallInfo.CallState.INCOMING)) {
            showIncomingUi();
            return;
        } else {
            binding.btnHangup.setVisibility(View.VISIBLE);
            String number = activeCallInfo.getNumber();
            String addr = ContactNumberUtils.formatPhoneNumber(this, number);
            updateCallerInfo(activeCallInfo, addr);
            setHoldActivated(activeCallInfo.isOnHold());
            // Each capability bit checked here enables the button it is paired with.
            setHoldEnabled(activeCallInfo.hasCapability(1));
            setMuteEnabled(activeCallInfo.hasCapability(64));
            setSwapEnabled(activeCallInfo.hasCapability(8));
            // The status text comes from the string resource tied to the call's state.
            setStatusText(getString(activeCallInfo.getState().labelRes));
            refreshAudioState();

            // The choice also picks the background theme, since both layouts end by loading it.
            if (callManager.isOutgoing()) {
                showOutgoingUi();
            } else {
                showOngoingLayout();
            }
        }
    }

    /**
     * Closes the popup but keeps it for reuse; dismissRejectPopup also releases it.
     */
    private void dismissIfShowing() {
        if (rejectPopup != null && rejectPopup.isShowing()) {
            rejectPopup.dismiss();
        }
    }

    /**
     * Back presses are ignored so the user stays on the call screen; the lint suppression covers
     * not calling super.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onBackPressed() {
        // keep in this call screen
    }

    /**
     * Null buttons are ignored; otherwise the background drawable shows the selected or unselected
     * state.
     */
    public void setActionButtonSelected(ImageView actionButton, boolean selected) {
        if (actionButton == null) {
            return;
        }

        if (selected) {
            actionButton.setBackgroundResource(R.drawable.call_selected_action_circle_shape);
        } else {
            actionButton.setBackgroundResource(R.drawable.call_unselected_action_circle_shape);
        }
    }

    /**
     * The first message means reject without text; the rest are sent as reply text.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final int[] rejectMessageIds = {
            R.string.reject_message_00, R.string.reject_message_01, R.string.reject_message_02, R.string.reject_message_03
    };
    private PopupWindow rejectPopup;

    private void createRejectPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_window_reject_messages, null);
        // Created focusable, so the popup takes focus and key events while shown.
        rejectPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    /**
     * A new adapter is attached on each show, and measuring with UNSPECIFIED gives the content's
     * natural size. showAsDropDown places the popup below the anchor, so an offset of minus the
     * popup height minus the anchor height moves it above: a 300 px popup and a 120 px anchor give
     * -420, putting the popup's bottom at the anchor's top.
     */
    private void showRejectPopup(View anchorView) {
        if (rejectPopup == null) return;

        View contentView = rejectPopup.getContentView();
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerViewEmailAccounts);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RejectOptionsAdapter());

        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = contentView.getMeasuredWidth();
        int popupHeight = contentView.getMeasuredHeight();

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        int yOffset = -popupHeight - anchorView.getHeight();

        rejectPopup.showAsDropDown(anchorView, 0, yOffset);
    }

    /**
     * Lists the reject messages in order; tapping one rejects the tracked call.
     */
    private class RejectOptionsAdapter extends RecyclerView.Adapter<RejectOptionViewHolder> {
        @Override
        public RejectOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.row_item_reject_message, parent, false);
            return new RejectOptionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RejectOptionViewHolder holder, int position) {
            String message = getString(rejectMessageIds[position]);
            holder.titleView.setText(message);
            holder.itemView.setOnClickListener((view) -> onRejectOptionSelected(position, message, view));
        }

        @Override
        public int getItemCount() {
            return rejectMessageIds.length;
        }

        private void onRejectOptionSelected(int position, String message, View view) {
            // Position 0 rejects without a message; any other position sends the tapped message
            // text.
            switch (position) {
                case 0:
                    callManager.rejectCall(callNumber, null);
                    break;
                default:
                    callManager.rejectCall(callNumber, message);
                    break;
            }

            // The popup closes after the reject is requested.
            dismissIfShowing();
        }
    }

    /**
     * Caches the title view so binding does not search the row again.
     */
    private static class RejectOptionViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView titleView;

        public RejectOptionViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.txtTitle);
        }
    }

    /**
     * Releases the answer button, the popup and the dialpad fragment, and clears all three
     * handlers so the timer and any pending render cannot run on a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        NbbLog.i("Call Activity Destroyed");
        if (callButtonView != null) {
            callButtonView.setCallButtonClickListener(null);
            callButtonView.release();
            callButtonView = null;
        }

        dismissRejectPopup();
        binding.rippleRecording.stopRippleAnimation();
        InCallDialpadFragment.dismiss(getSupportFragmentManager());
        mainHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        handler2.removeCallbacksAndMessages(null);
    }

    /**
     * Sets the field to null so the popup is not used again.
     */
    private void dismissRejectPopup() {
        if (rejectPopup != null) {
            rejectPopup.dismiss();
            rejectPopup = null;
        }
    }

    /**
     * Runs when launch() reaches an existing instance; the lock-screen setting is applied again
     * for it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ScreenWakeHelper.showOverLockscreen(this);
        NbbLog.i("call_activity has onNewIntent");
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenWakeHelper.showOverLockscreen(this);
    }

    /**
     * Registers for the service-stop event and call updates, and blocks the app-open ad while this
     * screen is visible. The current primary call is then replayed, so state changes missed while
     * stopped are shown; onStop undoes each step.
     */
    @Override
    public void onStart() {
        super.onStart();
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        NbbAppOpenAd.setAdPermittedToShow("CallActivity2", false);
        callManager.addListener(CallActivity2.this);
        Optional<ActiveCallInfo> optCall = callManager.getPrimaryCall();
        if (optCall.isPresent()) {
            ActiveCallInfo callRecord = optCall.get();
            onCallAdded(callRecord);
            onCallUpdated(callRecord);
        }
    }

    @Override
    protected void onStop() {
        // Unregistering here pairs with onStart, so the listener and subscriber are active only
        // while the screen is visible.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        NbbAppOpenAd.setAdPermittedToShow("CallActivity2", true);
        callManager.removeListener(CallActivity2.this);
        super.onStop();
    }

    /**
     * Both branches finish the screen; a reason of -1 also writes a log line.
     */
    @Override
    public void onServiceStopped(int reason) {
        if (NbbUtils.nbbIsFinishing(CallActivity2.this)) {
            return;
        }

        if (reason == -1) {
            // Means this is invoked by CallService#onDestroy.
            // Maybe caused by some network issue, a
            // call is connecting but never active
            NbbLog.i("Means this is invoked by CallService#onDestroy. Maybe caused by some network issue, a \ncall is connecting but never active");
            finish();
        } else {
            finish();
        }
    }

    /**
     * Delivered on the main thread and only while registered, between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallServiceDestroyEvent(CallService.ServiceStopEvent event) {
        finish();
    }
}
