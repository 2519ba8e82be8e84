/*
 * Single-method callback asking an implementer to reload its data.
 */
package com.renlenix.interfaces;

public interface IRefreshListener
{
	void refreshData();
}
