/*
 * Checks ContactNumberUtils.formatNumber against a number and a country code, and checks that a
 * contact item keeps only the digits of each number it is given.
 */
package com.dalberex.iosdialer.contactlog;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.LinkedList;

@RunWith(RobolectricTestRunner.class)
public class ContactNumberUtilsTest {

    @Test
    public void internationalNumbersKeepTheirOwnCountry() {
        // A leading 00 is read as +.
        assertEquals("+44 20 7946 0958", ContactNumberUtils.formatNumber("0044 20 7946 0958", "US"));
        assertEquals("+33 1 42 68 53 00", ContactNumberUtils.formatNumber("+33142685300", "US"));
    }

    @Test
    public void nationalNumbersFollowTheNetworkCountry() {
        // A ten-digit number with no prefix is formatted in the US national style.
        assertEquals("(650) 253-0000", ContactNumberUtils.formatNumber("6502530000", "US"));
    }

    @Test
    public void noNumberOrNoCountryGivesNothing() {
        assertEquals("", ContactNumberUtils.formatNumber("", "US"));
        // Either input empty gives an empty string rather than the raw number.
        assertEquals("", ContactNumberUtils.formatNumber("6502530000", ""));
    }

    @Test
    public void contactNumbersAreMatchedByTheirDigits() {
        ContactManager.ContactItem item = new ContactManager.ContactItem(7, "Eve", new LinkedList<>(), false);
        item.addPhoneNumber("+1 (555) 123-4567");
        // Spaces, brackets, dashes and the plus sign are all dropped, leaving 15551234567.
        assertEquals(Collections.singletonList("15551234567"), item.getNormalizedNumbers());
    }
}
