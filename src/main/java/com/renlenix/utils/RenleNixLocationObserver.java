/*
 * Contract with three calls: two switch use of the location provider off or on, and UpdateLocation
 * delivers each new Location to the implementer.
 */
package com.renlenix.utils;

import android.location.Location;

public interface RenleNixLocationObserver
{	
	/**
	 * This method will be invoked by the subscribed client to indicate that the location
	 * provider should be not used anymore. 
	 */
	void UnregisterLocation();
	
	/**
	 * This method will be invoked by the subscribed client to indicate that the location
	 * provider should be used.
	 */	
	void RegisterLocation();
	
	/**
	 * This method informs the subscribed client about any location updates of the location 
	 * provider.
	 */		
	void UpdateLocation(Location location);	
}
