/* Stand-in for the maker's SDK (not available): the result of an API call (type only). */
package lib.core.protocol.model.base;

public class ApiCallResult {
}
