package viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import model.Ringtone;

/**
 * Activity-scoped ringtone state shared by the similar-ringtones pager and its pages: the ringtone
 * on the selected page, and the last ringtone whose lock state changed.
 */
public class RingtoneStateViewModel extends ViewModel {
    /**
     * Both hold no value at first; observers hear nothing until a page sets one.
     */
    private final MutableLiveData<Ringtone> selectedRingtone = new MutableLiveData<>();
    private final MutableLiveData<Ringtone> changedRingtone = new MutableLiveData<>();

    /**
     * Handed out mutable, so the pager and its pages set the value directly.
     */
    public MutableLiveData<Ringtone> getSelectedRingtone() {
        return selectedRingtone;
    }

    public MutableLiveData<Ringtone> getChangedRingtone() {
        return changedRingtone;
    }
}
