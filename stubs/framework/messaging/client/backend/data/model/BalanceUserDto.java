/* Stand-in for the maker's SDK (not available): a user's name, photo and balance. */
package framework.messaging.client.backend.data.model;

public class BalanceUserDto {
    private String firstName;
    private String photo;
    private String balance;

    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
    public String getBalance() { return balance; }
    public void setBalance(String balance) { this.balance = balance; }
}
