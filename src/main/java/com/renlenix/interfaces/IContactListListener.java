/*
 * Callback reporting a selected contact's code, name and status.
 */
package com.renlenix.interfaces;

public interface IContactListListener
{
	public void onContactListItemSelected(String contactSBCode, String contactName, String contactStatus);
}
