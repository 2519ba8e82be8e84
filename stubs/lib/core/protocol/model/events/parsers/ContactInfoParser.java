/* Stand-in for the maker's SDK (not available): reads contact info from company tags (keys email, phone, logo_url, terms_url). */
package lib.core.protocol.model.events.parsers;

import java.util.Map;

import lib.core.protocol.model.api.data.ContactInfo;

public final class ContactInfoParser {
    public static ContactInfo parse(Map<String, String> tags) {
        if (tags == null) return null;
        return new ContactInfo(tags.get("email"), tags.get("phone"), tags.get("logo_url"), tags.get("terms_url"));
    }
}
