/* Stand-in for the maker's SDK (not available): the application core: its configuration and the company data. */
package lib.core;

import lib.core.protocol.model.api.data.ContactInfo;

public class AppCore {
    private final Configuration configuration;
    private final CompanyData companyData = new CompanyData();

    public AppCore(String appName) {
        configuration = new Configuration(appName);
    }

    public Configuration getConfiguration() { return configuration; }

    public CompanyData getCompanyData() { return companyData; }

    public static class Configuration {
        private final String appName;

        Configuration(String appName) { this.appName = appName; }

        public String getAppName() { return appName; }
    }

    public static class CompanyData {
        private ContactInfo contactInfo;

        public ContactInfo getContactInfo() { return contactInfo; }

        public void setContactInfo(ContactInfo contactInfo) { this.contactInfo = contactInfo; }
    }
}
