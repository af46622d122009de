package callbutton;

/** Told when the answer button is tapped. */
public interface CallButtonClickListener {
    /**
     * Called from the view's click listener, on the main thread.
     */
    void onCallButtonClicked();
}
