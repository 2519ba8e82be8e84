package com.renlenix.api.core;

import com.renlenix.utils.RenleNixException;

/**
 * Builds an event from the buffer's current content. Implementations throw RenleNixException for
 * input they do not handle.
 */
public interface CApiEventParserBase {
    CApiEvent ParseEvent(CApiBufferInterface in) throws RenleNixException;
}
