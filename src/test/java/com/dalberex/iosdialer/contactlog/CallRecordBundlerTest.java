/*
 * Builds CallRecords dated a number of whole days before now and checks how CallRecordBundler
 * groups them under headers.
 */
package com.dalberex.iosdialer.contactlog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dralevo.data.HeaderListBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CallRecordBundlerTest {

    private static CallRecord record(String number, long daysAgo) {
        // Subtracts whole days from now, e.g. daysAgo 3 gives now minus 259,200,000 ms.
        Date date = new Date(System.currentTimeMillis() - daysAgo * 24L * 60 * 60 * 1000);
        return new CallRecord(number, 1L, date, 30L, null, 1, null, null);
    }

    @Test
    public void recordsOfOneDayShareOneHeader() {
        // Two records three days back and one ten days back are expected to give two headers with
        // counts 2 and 1, in that order, over all three items.
        CallRecord[] records = {record("1", 3), record("2", 3), record("3", 10)};

        HeaderListBundle<CallRecord> bundle = new CallRecordBundler(records).getGroupedBundle();

        assertEquals(2, bundle.getHeaders().length);
        assertArrayEquals(new Integer[]{2, 1}, bundle.getHeadersCounts());
        assertEquals(3, bundle.getItems().length);
    }

    @Test
    public void noRecordsGiveNoHeaders() {
        // An empty array is expected to give empty arrays, not null, for both headers and visible
        // tags.
        HeaderListBundle<CallRecord> bundle = new CallRecordBundler(new CallRecord[0]).getGroupedBundle();

        assertEquals(0, bundle.getHeaders().length);
        assertEquals(0, bundle.getVisibleTags().length);
    }
}
