/*
 * Inflates the two keypad layouts through their generated view bindings and reads each key's digit
 * and key code, then clicks the call button twice to watch its activated flag. The inflater wraps
 * the application in AppTheme, so theme attributes in the layouts resolve. The application is the
 * plain Application class, so no app start-up code runs.
 */
package com.dalberex.iosdialer.appui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;

import com.dalberex.iosdialer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;

import app.databinding.FragmentAndroidKeypadBinding;
import app.databinding.IosKeypadBinding;

/** The keypads' keys take their digit from the layout's digit attribute; IconButton toggles. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialpadKeyTest {

    private final LayoutInflater inflater = LayoutInflater.from(
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

    @Test
    public void androidKeypadKeysCarryTheirDigitAndKeyCode() {
        FragmentAndroidKeypadBinding b = FragmentAndroidKeypadBinding.inflate(inflater, null, false);

        // The digit is text taken from the layout, and the key code is the matching KeyEvent
        // constant, e.g. KEYCODE_5 for key5.
        assertEquals("5", b.key5.getDigit());
        assertEquals(KeyEvent.KEYCODE_5, b.key5.getKeyCode());
        assertEquals(KeyEvent.KEYCODE_0, b.key0.getKeyCode());
        assertEquals(KeyEvent.KEYCODE_1, b.key1.getKeyCode());
        // keyHex is the # key, so its code is KEYCODE_POUND.
        assertEquals(KeyEvent.KEYCODE_POUND, b.keyHex.getKeyCode());
        // The star shows no text: its glyph is the background icon.
        assertEquals("", b.keyStar.getDigit());
        assertEquals(KeyEvent.KEYCODE_STAR, b.keyStar.getKeyCode());
    }

    @Test
    public void iosKeypadKeysCarryTheirDigitAndKeyCode() {
        IosKeypadBinding b = IosKeypadBinding.inflate(inflater, null, false);

        assertEquals(KeyEvent.KEYCODE_9, b.key9.getKeyCode());
        assertEquals(KeyEvent.KEYCODE_STAR, b.keyStar.getKeyCode());
        // The iOS keypad layout inflates with its delete button gone.
        assertEquals(View.GONE, b.dialPadDeleteButton.getVisibility());
    }

    @Test
    public void iconButtonFlipsActivatedBeforeItsListenerRuns() {
        FragmentAndroidKeypadBinding b = FragmentAndroidKeypadBinding.inflate(inflater, null, false);
        IconButton button = b.dialPadCallButton;
        AtomicBoolean seen = new AtomicBoolean();
        // Stores the activated state the listener sees at click time, so the assertions show the
        // flag had already flipped when the listener ran.
        button.setOnClickListener(v -> seen.set(v.isActivated()));

        // The first click turns activated from false to true, and the second click turns it back
        // to false.
        button.performClick();
        assertTrue(seen.get());
        button.performClick();
        assertFalse(seen.get());
    }
}
