package com.dalberex.iosdialer.contactlog;

import android.telecom.PhoneAccountHandle;

/**
 * One account that can place calls (a SIM or a calling app), as Telecom lists it: its handle and
 * the label shown to the user when choosing the SIM.
 */
public class PhoneAccountItem {
    /**
     * Both values are fixed at construction and never change.
     */
    private final PhoneAccountHandle handle;
    private final String label;

    public PhoneAccountItem(PhoneAccountHandle handle, String label) {
        this.handle = handle;
        this.label = label;
    }

    public PhoneAccountHandle getHandle() {
        return handle;
    }

    public String getLabel() {
        return label;
    }
}
