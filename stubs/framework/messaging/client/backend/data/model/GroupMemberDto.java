/* Stand-in for the maker's SDK (not available): a group member record. */
package framework.messaging.client.backend.data.model;

import java.util.HashMap;
import java.util.Map;

public class GroupMemberDto {
    private String firstName;
    private String lastName;
    private String status;
    private String balance;
    private String memberId;
    private String photo;
    private String country;
    private String city;
    private String address;
    private final Map<String, Object> properties = new HashMap<String, Object>();

    public Map<String, Object> getProperties() { return properties; }

    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getBalance() { return balance; }
    public void setBalance(String balance) { this.balance = balance; }
    public String getMemberId() { return memberId; }
    public void setMemberId(String memberId) { this.memberId = memberId; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
}
