/* Stand-in for the maker's SDK (not available): a user's name and photo. */
package framework.messaging.client.backend.data.model;

public class BasicUserDto {
    private String firstName;
    private String photo;

    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
}
