package com.renlenix.utils;

import java.util.List;

import shared.client.call.Session;

/**
 * Told when runtime permissions a call needs were refused.
 */
public interface PermissionsListener
{
	void onPermissionsDenied(Session.State state, int request, List<String> permissions);
}
