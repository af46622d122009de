package util;

import android.widget.Toast;

import com.dalberex.iosdialer.App;

import toast.ToastMaker;

/** Tells the user that the phone lacks the storage an operation needs. */
public class StorageAlert {

    public static void show(String message) {
        // Uses the application instance, so no activity is needed.
        ToastMaker.makeToast(App.instance, message, Toast.LENGTH_LONG).show();
    }
}
