/* Stand-in for the maker's SDK (not available): a UserDto with its session token. */
package framework.messaging.client.backend.domain.wrapper;

import framework.messaging.client.backend.data.model.UserDto;

public class UserWrapper {
    private final UserDto dto;
    private final String sessionToken;

    public UserWrapper(UserDto dto, String sessionToken) {
        this.dto = dto;
        this.sessionToken = sessionToken;
    }

    public UserDto getUser() { return dto; }

    public String getSessionToken() { return sessionToken; }
}
