package com.renlenix.api.core;

import com.renlenix.utils.TaskProgressData;

/**
 * Observer of the newer API layer. Each observer overrides the callbacks it needs.
 */
public interface ApiCallback
{
	default void onStateChanged(lib.core.session.Session.State state, int apiCallId, lib.core.protocol.model.base.ApiCallResult apiCallResult) {}

	default void onResultReceived(lib.core.protocol.model.base.ProtocolMessage result) {}

	default void onMessageReceived(lib.core.protocol.model.base.ProtocolMessage message) {}

	default void onTaskProgress(TaskProgressData progressData) {}

	default void onResponse(client.core.protocol.messages.base.ProtocolMessage message) {}

	default void onDetailsResponse(client.core.protocol.messages.base.ProtocolMessage response) {}

	default void onProgress(TaskProgressData progressData) {}

	default void onStatusEvent(client.core.session.Session.ConnectionState state, int error, client.core.protocol.messages.base.StatusPayload statusPayload) {}
}
