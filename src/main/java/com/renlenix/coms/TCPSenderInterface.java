/*
 * Declares sending a CApiEvent over TCP, with an overload that also takes a forceSend flag.
 */
package com.renlenix.coms;

import com.renlenix.api.core.CApiEvent;

public interface TCPSenderInterface
{
    public abstract void SendTCPEvent(CApiEvent event);

    public abstract void SendTCPEvent(CApiEvent event, boolean forceSend);
}
