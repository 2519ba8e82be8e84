/* Stand-in for the maker's SDK (not available): a GroupMemberDto with its session token. */
package framework.messaging.client.backend.domain.wrapper;

import framework.messaging.client.backend.data.model.GroupMemberDto;

public class GroupMemberWrapper {
    private final GroupMemberDto dto;
    private final String sessionToken;

    public GroupMemberWrapper(GroupMemberDto dto, String sessionToken) {
        this.dto = dto;
        this.sessionToken = sessionToken;
    }

    public GroupMemberDto getMember() { return dto; }

    public String getSessionToken() { return sessionToken; }
}
