package com.dalberex.iosdialer;

import android.app.Activity;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.telecom.TelecomManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.vending.billing.InAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowRoleManager;
import org.robolectric.shadows.ShadowTelecomManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import app.util2.SystemUtils;
import prefs.AppPrefs;

/**
 * The README's start command (not a test: surefire runs it only when named with -Dtest=AppStarter).
 * Robolectric creates the manifest's application, then this launches the launcher activity from the
 * launcher intent, or what -Dstart names: an activity class, or an action with an optional data URI
 * ("android.intent.action.DIAL tel:123"). It prints the views on screen and saves target/screen.png.
 * With -Dstart.grant=true the user's consent is held first, as Robolectric's shadows hold it: the
 * dialer role, Telecom's default dialer and the call permissions (SystemUtils.callPermissions).
 * -Dstart.night=false or true stores the light or dark theme first, as the settings sheet does.
 * With consent held, another activity named opens over the main screen, as the user reaches it.
 * The store's billing service is the stand-in (registerBillingStore).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStarter {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("application: " + context.getClass().getName());
        registerBillingStore();
        // Boolean.getBoolean is true only when the property is set to "true", in any case; an
        // unset property leaves consent as it is.
        if (Boolean.getBoolean("start.grant")) {
            holdRoleAndPermissions();
            System.out.println("held: dialer role, default dialer, call permissions");
        }
        // An empty or unset value leaves the stored theme untouched.
        String night = System.getProperty("start.night", "").trim();
        if (!night.isEmpty()) {
            // The theme the settings sheet stores; BaseActivity applies it (no stored value: dark).
            AppPrefs.getInstance(context).setAppThemeMode(Boolean.parseBoolean(night)
                    ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        }
        String start = System.getProperty("start", "").trim();
        Intent intent;
        if (start.isEmpty()) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } else if (start.startsWith("android.intent.") || start.contains(" ")) {
            String[] parts = start.split(" ", 2);
            intent = new Intent(parts[0], parts.length > 1 ? Uri.parse(parts[1]) : null);
            // Limiting the intent to this package means only the app's own activities can answer.
            // resolveActivity gives null when none does, and the check below reports that.
            intent.setPackage(context.getPackageName());
            ComponentName target = intent.resolveActivity(context.getPackageManager());
            intent.setComponent(target);
        } else {
            // setClassName does not resolve anything; an unknown class turns up below as
            // ClassNotFoundException.
            intent = new Intent().setClassName(context, start);
        }
        // getLaunchIntentForPackage returns null when the manifest has no launcher activity.
        if (intent == null || intent.getComponent() == null) {
            System.out.println("no activity answers " + (start.isEmpty() ? "the launcher intent" : start));
            return;
        }
        Class<? extends Activity> activityClass;
        try {
            activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("activity not built yet: " + intent.getComponent().getClassName());
            return;
        }
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without start.grant, the named activity opens on its own.
        if (Boolean.getBoolean("start.grant") && !intent.getComponent().equals(launcher.getComponent())) {
            // The main screen first (its start-up work opens the billing connection, for one).
            Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                    .asSubclass(Activity.class), launcher).setup();
            idleWithBackgroundWork();
        }
        // setup drives the activity through create, start, postCreate, resume and visible.
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idleWithBackgroundWork();
        System.out.println("activity: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        print(root, 0);
        // The size is fixed at 1080 by 1920 pixels, so the saved image does not depend on
        // Robolectric's display qualifiers. Drawing needs a measure and layout pass first.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream throws
        // FileNotFoundException if target does not exist.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + png.getAbsolutePath());
    }

    /**
     * One second of the main looper, in steps with real time between them: the start-up work the
     * activity posts (MainActivity's setup runs 300 ms after its first resume) has run, and so have
     * the replies of background work (the billing client's calls to the store).
     */
    private static void idleWithBackgroundWork() throws InterruptedException {
        // Twenty rounds of 50 ms looper time plus 50 ms sleep give one second of looper time and
        // about one second of wall time. The sleeps let background threads post their replies
        // before the next idle.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /**
     * The store's billing service on this host: the stand-in InAppBillingService over its catalogue,
     * resolvable for the billing client's bind intent and handed over as the bound binder.
     */
    public static InAppBillingService registerBillingStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This is the store package and service that the billing client's bind intent is resolved
        // against.
        ComponentName store = new ComponentName("com.android.vending", InAppBillingService.class.getName());
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(store.getPackageName());
        ShadowPackageManager packages = Shadow.extract(app.getPackageManager());
        // The "if not present" form keeps repeated calls in one JVM from registering the service
        // twice.
        packages.addServiceIfNotPresent(store);
        packages.addIntentFilterForService(store, new IntentFilter(bind.getAction()));
        InAppBillingService service = new InAppBillingService(app, Paths.get(InAppBillingService.DEFAULT_CATALOGUE));
        ((ShadowApplication) Shadow.extract(app)).setComponentNameAndServiceForBindServiceForIntent(
                bind.setComponent(store), store, service);
        return service;
    }

    /**
     * The purchase flow that activity started, as the host runs it: the billing library's
     * ProxyBillingActivity opens the store's purchase sheet (the stand-in's BUY_INTENT), and the
     * sheet answers what the stand-in answers.
     */
    public static void answerPurchaseFlow(Activity activity, InAppBillingService store) throws Exception {
        // getNextStartedActivity removes the intent from the queue and gives null when Buy started
        // nothing.
        Intent flow = ((ShadowActivity) Shadow.extract(activity)).getNextStartedActivity();
        Activity proxy = Robolectric.buildActivity(ProxyBillingActivity.class, flow).setup().get();
        ShadowActivity sheet = Shadow.extract(proxy);
        Intent answer = store.purchaseSheetResult();
        // RESPONSE_CODE 0 is the billing OK answer. Any other code, or a missing one (-1), comes
        // back as cancelled.
        sheet.internalCallDispatchActivityResult(null, sheet.getLastIntentSenderRequest().requestCode,
                answer.getIntExtra("RESPONSE_CODE", -1) == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
        idleWithBackgroundWork();
    }

    /**
     * The user's consent as Robolectric's shadows hold it: the dialer role, Telecom's default
     * dialer (PermissionUtils.isDefaultDialer asks TelecomManager; on a device the ROLE_DIALER
     * holder is what Telecom reports) and the call permissions.
     */
    public static Application holdRoleAndPermissions() {
        // Robolectric resets these shadows for each test, so every test that needs consent calls
        // this again.
        Application app = RuntimeEnvironment.getApplication();
        ((ShadowRoleManager) Shadow.extract(app.getSystemService(RoleManager.class)))
                .addHeldRole(RoleManager.ROLE_DIALER);
        ((ShadowTelecomManager) Shadow.extract(app.getSystemService(TelecomManager.class)))
                .setDefaultDialerPackage(app.getPackageName());
        ((ShadowApplication) Shadow.extract(app)).grantPermissions(SystemUtils.callPermissions);
        return app;
    }

    /**
     * Tests only: drops the lazily made singletons of the given classes (their static "instance"),
     * so the next getInstance binds to this test's application and its fresh preferences instead
     * of an earlier test's.
     */
    public static void forgetSingletons(Class<?>... classes) throws ReflectiveOperationException {
        for (Class<?> c : classes) {
            // Each class must declare a static field named exactly "instance". Otherwise
            // getDeclaredField throws NoSuchFieldException, and set(null, ...) works only on a
            // static field.
            java.lang.reflect.Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private static void print(View view, int depth) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder("  ".repeat(depth)).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // Ids made at run time have no resource entry, so the lookup throws and the raw number
            // is printed instead.
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1);
            }
        }
    }
}
