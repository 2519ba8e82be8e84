/* Stand-in for the maker's SDK (not available): the contact-info result (type 285212896). */
package lib.core.protocol.model.api.results;

import lib.core.protocol.model.api.data.ContactInfo;
import lib.core.protocol.model.base.ProtocolMessage;

public class ContactInfoResult extends ProtocolMessage {
    public static final int TYPE = 285212896;
    private final ContactInfo contactInfo;

    public ContactInfoResult(ContactInfo contactInfo) {
        super(TYPE);
        this.contactInfo = contactInfo;
    }

    public ContactInfo getContactInfo() { return contactInfo; }
}
