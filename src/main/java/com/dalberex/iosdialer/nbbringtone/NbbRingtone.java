package com.dalberex.iosdialer.nbbringtone;

/**
 * One entry of the ringtone index as the server lists it and the store keeps it. The flags pack
 * the rest of the entry: bit 0 marks a premium ringtone, bits 1-6 hold the category as a base-36
 * digit (the keys of NbbRingtoneRepository.categoryKeys, e.g. 26 is "q"), and the bits from 7 up
 * hold the length in seconds.
 */
public class NbbRingtone {
    public final String id;
    public final String title;
    public final int flags;
    public final String category;
    public final boolean premium;
    public final int duration;

    public NbbRingtone(String id, String title, int flags) {
        this.id = id;
        this.title = title;
        this.flags = flags;
        // Worked example: flags 3893 decode as premium (bit 0 is 1), category 26 → "q" ((3893 >>
        // 1) & 63), and 30 s (3893 >>> 7).
        this.premium = (flags & 1) != 0;
        this.category = String.valueOf(Character.forDigit((flags >> 1) & 0x3F, 36));
        // >>> treats the top bit as part of the length, never as a sign.
        this.duration = flags >>> 7;
    }

    /** The flags of an entry; the inverse of the constructor's decoding. */
    public static int flags(String category, boolean premium, int durationSeconds) {
        // Example: ("q", true, 30) → 30<<7 = 3840, 26<<1 = 52, plus 1 = 3893.
        return (durationSeconds << 7) | (Character.digit(category.charAt(0), 36) << 1) | (premium ? 1 : 0);
    }
}
