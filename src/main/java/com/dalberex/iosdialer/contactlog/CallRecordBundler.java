/*
 * Groups call records under relative-time headers. It counts how many records share each
 * TimeUtils.relativeTimeText label, in the order the labels are first seen, and returns the
 * records with parallel header and count arrays.
 */
package com.dalberex.iosdialer.contactlog;

import com.dralevo.data.HeaderListBundle;

import java.util.LinkedHashMap;
import java.util.Map;

import app.util2.TimeUtils;

public class CallRecordBundler {
    private final CallRecord[] records;

    public CallRecordBundler(CallRecord[] records) {
        this.records = records;
    }
    public HeaderListBundle<CallRecord> getGroupedBundle() {
        // With no records, the header and count arrays are passed as null rather than empty.
        if(records.length == 0) {
            return new HeaderListBundle<>(records, null, null);
        }

        // LinkedHashMap keeps labels in the order first met, and keySet and values iterate in the
        // same order, so names and counts stay paired.
        Map<String, Integer> headerCountMap = new LinkedHashMap<>();
        for(CallRecord cr : records) {
            String relativeTimeStamp = TimeUtils.relativeTimeText(cr.getDate());
            if(headerCountMap.containsKey(relativeTimeStamp)) {
                headerCountMap.put(relativeTimeStamp, headerCountMap.get(relativeTimeStamp) + 1);
            } else {
                headerCountMap.put(relativeTimeStamp, 1);
            }
        }

        return new HeaderListBundle<>(records,
                headerCountMap.keySet().toArray(new String[0]),
                headerCountMap.values().toArray(new Integer[0]));
    }

    public CallRecord[] getRecords() {
        return records;
    }
}
