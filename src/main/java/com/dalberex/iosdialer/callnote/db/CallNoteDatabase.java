package com.dalberex.iosdialer.callnote.db;

import g3.j0_2;

/**
 * Abstract type for the call notes store, implemented by CallNoteDatabase_Impl.
 */
public abstract class CallNoteDatabase extends j0_2 {
}
