/*
 * Callback fired when a contact log section bundle is selected.
 */
package listeners;

import com.dalberex.iosdialer.contactlog.ContactSectionBundler;

public interface ContactLogListener {
    void onContactLogSelected(ContactSectionBundler contactSectionBundler);
}
