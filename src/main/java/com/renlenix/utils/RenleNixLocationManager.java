/*
 * Tracks the user's position from the Android network location provider, holding the newest fix
 * and the distance in meters between the last two fixes. Fixes arrive two ways: onLocationChanged
 * receives them once the listener is registered, and the getters pull them from
 * getLastKnownLocation. Both paths go through SetNewLocation, which accepts only a fix newer than
 * the stored one. The constructor registers only when the settings allow location, and SetStatus
 * later adds or removes that registration.
 */
package com.renlenix.utils;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class RenleNixLocationManager implements LocationListener
{	
	/*
	 * Default minimum distance of location provider update to ask for a network location update (in meters)
	 * */
	public static float MIN_LOCATION_PROVIDER_UPDATE_DISTANCE_METERS = 500;
	//Last distance among latest two locations of the user.
	private float m_distance;
	//Last location of the user, updated posteriorily in the case of a new location is valid.
	private Location m_lastForceUpdatedLocation;
	private LocationManager m_locationManager;

	public RenleNixLocationManager(LocationManager locationManager, ProcessSettings vault)
	{
		m_distance = 0;
		m_lastForceUpdatedLocation = null;
		// Check if user has disabled his location inside app settings.
		if (vault.isLocationEnabled() == false)
		{
			// The manager is kept even when not registering, so SetStatus(true) can register
			// later.
			m_locationManager = locationManager;
			// Get the last known location.
			m_lastForceUpdatedLocation = m_locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		else
		{
			try
			{
				// Register on the location service to receive updates.
				m_locationManager = locationManager;
				// 3 * 60 * 1000 ms asks for at least three minutes between updates, combined with
				// the 500 meter minimum distance.
				m_locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 3 * 60 * 1000,
						MIN_LOCATION_PROVIDER_UPDATE_DISTANCE_METERS, this);

				// Get the last known location.
				m_lastForceUpdatedLocation = m_locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			catch (Exception e)
			{
				// On failure the manager reference is already set, while the stored location may
				// stay null.
				LogError("[RenlenixLocationManager] failed to request"
						+ " e: " + e.getMessage() + 
						", locMsg: " + e.getLocalizedMessage());
			}
		}
	}

	private void LogError(String msg)
	{
		Log.e("RenlenixLocationManager", msg);
	}

	@Override
	public void onLocationChanged(Location newLocation)
	{
		// Null fixes are dropped, so SetNewLocation always receives an object.
		if (newLocation != null)
		{
			SetNewLocation(newLocation);
		}
	}

	@Override
	public void onProviderDisabled(String provider)
	{

	}

	@Override
	public void onProviderEnabled(String provider)
	{

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{

	}

	/**
	 * Sets the status of this object which can be enabled or disabled. If
	 * disabled, it will remove the registration to the location provider, so
	 * it allow the user to disable the location service.
	 * 
	 * @param status
	 *            True enables, False disables
	 */
	public void SetStatus(boolean status)
	{
		if (status)
		{
			if (m_locationManager != null)
			{
				// Register on the network location service to receive updates.
				m_locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 3 * 60 * 1000,
						MIN_LOCATION_PROVIDER_UPDATE_DISTANCE_METERS, this);
			}
		}
		else 
		{
			if (m_locationManager != null)
			{
				m_locationManager.removeUpdates(this);
			}
		}
	}

	/**
	 * Updates the last known location with the last available known location.
	 * After updating, it recalculates the difference among the current location
	 * and the previous one.
	 * 
	 * @return true = last known location was updated.
	 * */
	private boolean UpdateLastKnownLocation()
	{
		// Polls the provider's cached fix; a null result leaves state unchanged and reports no
		// update.
		Location newLocation = m_locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (newLocation == null)
		{
			return false;
		}
		return SetNewLocation(newLocation);
	}

	/**
	 * Gets the difference between the last two known locations.
	 * 
	 * @return The difference between the last two known locations.
	 */
	public float GetDistanceFromLastLocation()
	{
		float prevDistance = m_distance;
		
		boolean bUpdated = UpdateLastKnownLocation();
		
		// m_distance changes only when SetNewLocation accepts a fix, so either way this returns
		// m_distance after polling.
		if (bUpdated == true)
		{
			prevDistance = m_distance;
		}
		return prevDistance;
	}

	/**
	 * Gets the last known location object.
	 * 
	 * @return Location instance.
	 * @see Location
	 */
	public Location GetLastKnownLocation()
	{
		// Polls first, so the result is at least as new as the provider's cached fix; it can still
		// be null when neither source has a fix.
		UpdateLastKnownLocation();
		
		return m_lastForceUpdatedLocation;
	}

	/**
	 * Processes the parameter given, which is a new location and updates the
	 * last known location with this new one.
	 */
	private boolean SetNewLocation(Location newLocation)
	{
		boolean updated = true;
		if (m_lastForceUpdatedLocation != null)
		{
			// Only a strictly newer timestamp is accepted; an equal or older fix, such as the same
			// cached fix polled twice, leaves distance and location unchanged.
			if (newLocation.getTime() > m_lastForceUpdatedLocation.getTime())
			{
				// The distance is measured before the stored fix is replaced, since it compares
				// the new fix against the old one.
				m_distance = newLocation.distanceTo(m_lastForceUpdatedLocation);
				m_lastForceUpdatedLocation = newLocation;
				updated = true;
			}
			else
			{
				updated = false;
			}
		}
		else if (newLocation == null) // We did not get last location.
		{
			// Reached only when no fix is stored yet; both callers in this class already filter
			// out null.
			updated = false;
		}
		else
		// We got last location..
		{
			m_lastForceUpdatedLocation = newLocation;
			// The first accepted fix has nothing to compare with, so distance is set to 9999 and
			// updated stays true.
			m_distance = 9999; // just assign a big value
		}
		return updated;
	}

}
