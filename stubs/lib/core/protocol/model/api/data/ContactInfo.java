/* Stand-in for the maker's SDK (not available): a company's contact data. */
package lib.core.protocol.model.api.data;

public class ContactInfo {
    private final String email;
    private final String phone;
    private final String logoUrl;
    private final String termsUrl;

    public ContactInfo(String email, String phone, String logoUrl, String termsUrl) {
        this.email = email;
        this.phone = phone;
        this.logoUrl = logoUrl;
        this.termsUrl = termsUrl;
    }

    public String getEmail() { return email; }
    public String getPhone() { return phone; }
    public String getLogoUrl() { return logoUrl; }
    public String getTermsUrl() { return termsUrl; }
}
