package com.dalberex.iosdialer.remoteconfig;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.dalberex.iosdialer.R;
import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbRemoteConfigManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Process-wide singleton over NbbRemoteConfigManager. Every getInstance call and every lifecycle
 * resume triggers fetchAll.
 */
public class NbbRemoteConfigReader {
    private final Context appContext;
    private final NbbRemoteConfigManager configManager;

    private static volatile NbbRemoteConfigReader instance;

    public LifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {

        @Override
        public void onResume( LifecycleOwner owner ) {
            configManager.fetchAll();
        }
    };

    private NbbRemoteConfigReader( Context context ) {
        // The application context is kept so the singleton does not hold on to an Activity.
        this.appContext = context.getApplicationContext();
        configManager = NbbRemoteConfigManager.getInstance( context, false );
    }

    public static NbbRemoteConfigReader getInstance( Context context ) {
        // Plain locking on every call, which also guarantees fetchAll runs on each access.
        synchronized ( NbbRemoteConfigReader.class ) {
            if ( instance == null ) {
                instance = new NbbRemoteConfigReader( context );
            }

            instance.configManager.fetchAll();
            return instance;
        }
    }

    /**
     * The config key depends on the language, for example "limited_time_promo_en". Returns null
     * when the JSON is missing or bad, or when the end time has passed or cannot be parsed.
     */
    public LimitedTimePromotionConfig getLimitedTimePromotionConfig( String localeLanguage ) {
        String json = configManager.getString( "limited_time_promo_" + localeLanguage );

        LimitedTimePromotionConfig configJson = null;
        try {
            Gson mapper = new GsonBuilder().create();
            configJson = mapper.fromJson( json, LimitedTimePromotionConfig.class );
        } catch ( JsonSyntaxException e ) {
            NbbLog.i( "JsonSyntaxException " + e.toString() );
        }

        if ( configJson == null )
            return null;

        long leftTime = parseLeftTime( configJson.localEndTime );
        if ( leftTime <= 0 )
            return null;

        return configJson;
    }

    public VersionUpdateConfig getVersionUpdateConfig() {
        String json = configManager.getString( "version_update" );
        VersionUpdateConfig configJson = null;
        try {
            Gson mapper = new GsonBuilder().create();
            configJson = mapper.fromJson( json, VersionUpdateConfig.class );
        } catch ( JsonSyntaxException e ) {
            NbbLog.i( "JsonSyntaxException " + e.toString() );
        }

        // Returns null unless every required field is present and targetVersion is above 365.
        return configJson != null
                && configJson.market_url != null
                && configJson.targetVersion > 365
                && configJson.description != null
                && configJson.web_url != null ?

                configJson : null;
    }

    public PolicyPaymentSupportConfig getPolicyPaymentSupportConfig() {
        String json = configManager.getString( "policy_payment_support" );
        PolicyPaymentSupportConfig configJson = null;
        try {
            Gson mapper = new GsonBuilder().create();
            configJson = mapper.fromJson( json, PolicyPaymentSupportConfig.class );
        } catch ( JsonSyntaxException e ) {
            NbbLog.i( "JsonSyntaxException " + e.toString() );
        }

        return configJson != null
                && configJson.privacy_terms_of_service_url != null
                && configJson.payment_url != null
                && configJson.support_email != null
                && configJson.oppo_set_as_default_phone_app_url != null ?
                configJson : null;
    }

    public NbbRingtoneConfig getNbbRingtoneConfig() {
        String json = configManager.getString( "ringtone_108" );

        // When the remote value is empty, the bundled default string resource is used instead.
        if ( TextUtils.isEmpty( json ) ) {
            json = appContext.getString( R.string.ringtone_default );
        }

        NbbRingtoneConfig configJson = null;
        try {
            Gson mapper = new GsonBuilder().create();
            configJson = mapper.fromJson( json, NbbRingtoneConfig.class );
        } catch ( JsonSyntaxException e ) {
            NbbLog.i( "JsonSyntaxException " + e.toString() );
        }

        return configJson != null
                && configJson.baseUrl != null
                && configJson.index_filename != null
                && configJson.ringtone_dir != null
                && configJson.max_cate_count >= -1
                && configJson.p_interval >= -1 ?
                configJson : null;
    }

    public CallThemesConfig getCallThemesIndexConfig() {
        String json = configManager.getString( "call_themes_108" );

        if ( TextUtils.isEmpty( json ) ) {
            json = appContext.getString( R.string.call_themes_default );
        }

        CallThemesConfig configJson = null;
        try {
            Gson mapper = new GsonBuilder().create();
            configJson = mapper.fromJson( json, CallThemesConfig.class );
        } catch ( JsonSyntaxException e ) {
            NbbLog.i( "JsonSyntaxException " + e.toString() );
        }

        return configJson != null
                && configJson.baseUrl != null
                && configJson.index_dir != null
                && configJson.index_filename != null
                && configJson.themes_dir != null
                && configJson.thumbnails_dir != null ?
                configJson : null;
    }

    /**
     * Returns the milliseconds left until the end time, or -1 when the time is missing or cannot
     * be parsed. A past time gives a negative value.
     */
    public long parseLeftTime( String localEndTime ) {
        if ( localEndTime == null || localEndTime.length() == 0 )
            return -1;

        long startTime = new Date().getTime();
        long itemEndTime;

        try {
            Date endDate = DateFormat.getDateTimeInstance( DateFormat.MEDIUM, DateFormat.SHORT, Locale.US ).parse( localEndTime );

            if ( endDate != null ) {
                itemEndTime = endDate.getTime();

                return itemEndTime - startTime;
            }
        } catch ( ParseException e ) {
            e.printStackTrace();
        }

        return -1;
    }

    public enum CustomThemeActivationType {
        AllowRewardToActivate( 0 ),
        OnlyPremiumToActivate( 1 ),
        FREE( 2 );

        /**
         * Maps the int value to its enum constant; an unknown value yields null.
         */
        private static final HashMap<Integer, CustomThemeActivationType> valueLookup = new HashMap<>();

        static {
            for ( CustomThemeActivationType enumEntry : CustomThemeActivationType.values() ) {
                valueLookup.put( enumEntry.getValue(), enumEntry );
            }
        }

        private final int value;

        private CustomThemeActivationType( int value ) {
            this.value = value;
        }

        public static CustomThemeActivationType valueOf( int value ) {
            return valueLookup.get( value );
        }

        public int getValue() {
            return value;
        }
    }

    public CustomThemeActivationType getCustomActivationType() {
        long limitedType = configManager.getLong( "get_diy_theme_activate_type" );
        // The long is cast to int, so values outside the int range wrap before the lookup, and an
        // unknown value gives null.
        return CustomThemeActivationType.valueOf( ( int ) limitedType );
    }

    public boolean getLetUserRateAfterThemeSuccessfullySet() {
        return configManager.getBoolean( "rate_after_set_theme" );
    }

    public long getInterstitialAdsInterval() {
        return configManager.getLong( "interstitial_ads_interval" );
    }

    public long getLessOftenInterstitialAdsInterval() {
        return configManager.getLong( "interstitial_less_often_ads_interval" );
    }

    public int getMaxContactSpecificPreferenceFreeTrialCount() {
        // The long is cast to int and silently truncated when it is out of range.
        return ( int ) configManager.getLong( "contact_specific_preference_max_free_trial_count" );
    }

    public boolean getInCallBgUseLiveVideoByDefault() {
        return configManager.getBoolean( "in_call_bg_use_live_video_for_new_user_by_default" );
    }

    public boolean getIsMainActivity2Active() {
        return configManager.getBoolean( "main_activity2_ads_active" );
    }
}
