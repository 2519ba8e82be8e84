/* Stand-in for the maker's SDK caller of a meet call (not available). */
package sdk.messaging.api.model.meet.call.model;

import sdk.messaging.api.model.json.JsonData;

public class MeetUser {
    private final String code;
    private final String firstName;
    private final String lastName;

    public MeetUser(JsonData data) {
        code = data.getString("code", null);
        firstName = data.getString("first_name", "");
        lastName = data.getString("last_name", "");
    }

    public String getCode() { return code; }
    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
}
