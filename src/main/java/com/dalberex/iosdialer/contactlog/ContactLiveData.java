/*
 * Abstract LiveData base typed by a BaseContentResolver subtype and its value type.
 */
package com.dalberex.iosdialer.contactlog;

import androidx.lifecycle.LiveData;

import com.dralevo.contactlog.BaseContentResolver;

public abstract class ContactLiveData<ContentResolver extends BaseContentResolver<T>, T> extends LiveData<T> {
}
