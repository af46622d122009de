/*
 * Checks, under Robolectric's application context, that RingtoneColors.getColor returns the same
 * colour for a seed on repeated calls and spreads twenty seeds over more than five colours, that
 * its translucent form has alpha 50 and passes RandomThemeColors.hasGoodContrast, and that
 * getDensity returns the same value for an id each time, within [40, 80).
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RingtoneColorsTest {

    @Test
    public void aSeedAlwaysGivesTheSameColourAndSeedsSpreadOverThePalette() {
        Context context = RuntimeEnvironment.getApplication();
        Set<Integer> colours = new HashSet<>();
        for (int seed = 0; seed < 20; seed++) {
            int colour = RingtoneColors.getColor(context, false, seed, true);
            // Each seed is asked twice and must match, so the colour can depend only on the
            // arguments.
            assertEquals(colour, RingtoneColors.getColor(context, false, seed, true));
            colours.add(colour);
        }
        // Six or more distinct colours among seeds 0 to 19; a mapping that sent most seeds to one
        // or two colours would fail.
        assertTrue(colours.size() > 5);
    }

    @Test
    public void translucentFormIsTheFaintContrastingOne() {
        int colour = RingtoneColors.getColor(RuntimeEnvironment.getApplication(), true, 12345, true);

        // The unsigned shift leaves just the top byte, the alpha, as 0 to 255, so 50 means 50/255
        // opacity.
        assertEquals(50, colour >>> 24);
        assertTrue(RandomThemeColors.hasGoodContrast(colour));
    }

    @Test
    public void densityIsFixedByTheIdWithinItsRange() {
        float density = RingtoneColors.getDensity("1003");

        assertEquals(density, RingtoneColors.getDensity("1003"), 0f);
        // Lower bound inclusive, upper exclusive: 40 passes, 80 fails.
        assertTrue(density >= 40 && density < 80);
    }
}
