package viewmodels;

import androidx.lifecycle.ViewModel;

/** Keeps the text typed on the in-call dialpad while the call screen lives. */
public class InCallViewModel extends ViewModel {

    private String dialpadText = "";

    public String getDialpadText() {
        return dialpadText;
    }

    public void setDialpadText(String dialpadText) {
        // Unlike DialerViewModel, null is stored as it is, so getDialpadText may return null.
        this.dialpadText = dialpadText;
    }
}
