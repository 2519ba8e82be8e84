/* Stand-in for the maker's SDK (not available): an API message, known by its type id. */
package lib.core.protocol.model.base;

public abstract class ProtocolMessage {
    private final int typeId;

    protected ProtocolMessage(int typeId) {
        this.typeId = typeId;
    }

    public int getTypeId() {
        return typeId;
    }
}
