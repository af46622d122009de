/*
 * Declares an empty Recording type that RecordingManager holds in arrays.
 */
package com.dalberex.iosdialer.appui.recording;

public class Recording {
}
