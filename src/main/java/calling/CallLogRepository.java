package calling;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import androidx.core.content.ContextCompat;

import com.dalberex.iosdialer.contactlog.PhoneAccountItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Places outgoing calls through Telecom: lists the call-capable phone accounts (SIMs) and places
 * a call, or the voicemail call, through the chosen one.
 */
public class CallLogRepository {

    /**
     * The accounts Telecom can place calls with, in Telecom's order. Empty without the phone-state
     * permission.
     */
    public static List<PhoneAccountItem> getPhoneAccounts(Context context) {
        List<PhoneAccountItem> items = new ArrayList<>();
        // Without READ_PHONE_STATE the list is empty, so hasMultipleSimAccounts is false.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return items;
        }
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        for (PhoneAccountHandle handle : telecomManager.getCallCapablePhoneAccounts()) {
            PhoneAccount account = telecomManager.getPhoneAccount(handle);
            // An account Telecom no longer knows gets the label "".
            CharSequence label = account != null ? account.getLabel() : null;
            items.add(new PhoneAccountItem(handle, label != null ? label.toString() : ""));
        }
        return items;
    }

    /**
     * Places a call to number through the given account.
     */
    public static void placeCall(Context context, PhoneAccountItem account, String number) {
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        Bundle extras = new Bundle();
        // The handle selects which SIM places the call.
        extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, account.getHandle());
        // Telecom needs CALL_PHONE for this; hasCallPermission is the check for it.
        telecomManager.placeCall(Uri.fromParts(PhoneAccount.SCHEME_TEL, number, null), extras);
    }

    /**
     * Calls the voicemail of the default outgoing account.
     */
    public static void callVoicemail(Activity activity) {
        TelecomManager telecomManager = (TelecomManager) activity.getSystemService(Context.TELECOM_SERVICE);
        // The voicemail URI carries no number, and no account is given, so Telecom picks one.
        telecomManager.placeCall(Uri.fromParts(PhoneAccount.SCHEME_VOICEMAIL, "", null), new Bundle());
    }

    /**
     * True when more than one account can place the call, so the user chooses the SIM.
     */
    public static boolean hasMultipleSimAccounts(Context context) {
        // With more than one account, the user chooses the SIM.
        return getPhoneAccounts(context).size() > 1;
    }

    public static boolean hasCallPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }
}
