/*
 * Observes Boolean values and does nothing with any change it receives.
 */
package com.dalberex.iosdialer.appui.themes.customthemes;

import androidx.lifecycle.Observer;

class BooleanObserver implements Observer<Boolean> {
    @Override
    public void onChanged(Boolean value) {
    }
}
