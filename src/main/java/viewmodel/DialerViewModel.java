package viewmodel;

import androidx.lifecycle.ViewModel;

/**
 * Holds the number being dialled for the activity's screens, so it outlives a tab switch.
 */
public class DialerViewModel extends ViewModel {
    private String number = "";

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        // null becomes "", so getNumber never returns null.
        this.number = number == null ? "" : number;
    }
}
