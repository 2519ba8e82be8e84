/* Stand-in for the maker's SDK (not available): the payload of a status event (type only). */
package client.core.protocol.messages.base;

public class StatusPayload {
}
