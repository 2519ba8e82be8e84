/*
 * Shows a map where the user either confirms their current position or taps to pick one, then
 * returns it as a LatLng result. The mode comes from an intent extra. The layout is only built
 * when both the Maps API and OpenGL ES 2 are available, and the same flags gate location listening
 * in onResume and onPause. One marker mirrors m_currentLatLng. Its starting value comes from the
 * last known GPS or network fix, and in my-location mode later fixes replace it when
 * isBetterLocation accepts them. OK returns the position with RESULT_OK; Cancel and Up finish
 * without a result.
 */
package com.renlenix.spotbroslib;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.utils.LocationServicesUtils;

import java.util.List;

public class LocationPickerActivity extends BaseMapActivity implements ActionBar.OnNavigationListener, LocationListener {
	public static final String INPUT_LOCATION_TYPE = "locationType";
	public static final int LOCATION_TYPE_MY_LOCATION = 0;
	public static final int LOCATION_TYPE_PICK_LOCATION = 1;
	public static final String OUTPUT_LOCATION = "location";
	/**
	 * Indexed by the action bar navigation position, so the order must match the navigation list
	 * entries.
	 */
	private static final int[] MAP_TYPES = {
		GoogleMap.MAP_TYPE_NORMAL,
		GoogleMap.MAP_TYPE_HYBRID,
		GoogleMap.MAP_TYPE_SATELLITE,
		GoogleMap.MAP_TYPE_TERRAIN
	};
	private GoogleMap m_map;
	private SupportMapFragment m_mapFragment;
	private int m_locationType;
	private LocationManager m_locationManager;
	private LatLng m_currentLatLng;
	private Location m_currentLocation;
	private Marker m_currentLocationMarker;
	/**
	 * The camera follows only the first accepted live fix; later fixes move the marker only.
	 */
	private boolean m_bFirstUpdate = true;
	
	/**
	 * Computed once in onCreateInternal and reused by onResume and onPause, so listener
	 * registration and removal stay paired.
	 */
	private boolean m_bGoogleMapsAvailable;
	private boolean m_bOpenGLAvailable;
	
	@Override
	public void onCreateInternal(Bundle savedInstanceState) {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		m_bGoogleMapsAvailable = googleMapsAPIAvailable();
		if (m_bGoogleMapsAvailable)
		{
			m_bOpenGLAvailable = openGLV2Available();
			if (m_bOpenGLAvailable)
			{
				// A missing extra gives 0, i.e. my-location mode; other values set no title and no
				// tap listener.
				m_locationType = getIntent().getIntExtra(INPUT_LOCATION_TYPE, 0);
				switch (m_locationType)
				{
					case LOCATION_TYPE_MY_LOCATION:
						getSupportActionBar().setTitle(R.string.confirm_location);
						break;
					case LOCATION_TYPE_PICK_LOCATION:
						getSupportActionBar().setTitle(R.string.select_location);
						break;
				}
						

				setContentView(R.layout.location_picker_activity);
				m_mapFragment = (SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.mapFragment);
				m_map = m_mapFragment.getMap();

				if (m_locationType == LOCATION_TYPE_PICK_LOCATION)
				{
					// A tap becomes a Location so it goes through the same marker update as a real
					// fix.
					m_map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
						@Override
						public void onMapClick(LatLng coordinates) {
							updateCurrentLocation(latLngToLocation(coordinates));
						}
					});
				}
				
				//set buttons on click listener
				findViewById(R.id.goToCurrentLocationButton).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != m_currentLatLng)
							moveCameraToLocation(m_currentLatLng);
					}
				});
				findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						// Without a location, a toast is shown and the activity stays open.
						if (null != m_currentLatLng)
						{
							Intent data = new Intent();
							data.putExtra(OUTPUT_LOCATION, m_currentLatLng);
							setResult(RESULT_OK, data);
							finish();
						}
						else
							showToast(getString(R.string.no_location_selected));
					}
				});
				findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				
				m_locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
				// Example: a GPS fix is applied first, and the network fix replaces it only when
				// isBetterLocation prefers it over the GPS fix, which may be null.
				final Location lastGPSLocation = m_locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				final Location lastNetworkLocation = m_locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (null != lastGPSLocation)
					updateCurrentLocation(lastGPSLocation);
				if (null != lastNetworkLocation &&
						LocationServicesUtils.isBetterLocation(lastNetworkLocation, lastGPSLocation))
					updateCurrentLocation(lastNetworkLocation);
				// The camera moves only when one of the last known fixes was used.
				if (null != m_currentLatLng)
					moveCameraToLocation(m_currentLatLng);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (m_bGoogleMapsAvailable &&
				m_bOpenGLAvailable &&
				m_locationType == LOCATION_TYPE_MY_LOCATION) //only listen for locations changes in MY_LOCATION type
		{
			if (null == m_locationManager)
				m_locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
	    	// Updates arrive at most every 5000 ms and only after 10 m of movement, from both
	    	// providers.
	    	m_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 10.0F, this);
	    	m_locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000L, 10.0F, this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (m_bGoogleMapsAvailable &&
				m_bOpenGLAvailable &&
				m_locationType == LOCATION_TYPE_MY_LOCATION) //only listen for locations changes in MY_LOCATION type
		{
	    	// Guarded by the same conditions as onResume, so updates are removed only when they
	    	// were requested.
	    	m_locationManager.removeUpdates(this);
		}
	}
	
	/**
	 * Removes the old marker so only one is shown; it keeps the Location for isBetterLocation and
	 * the LatLng for the camera and the result.
	 */
	private void updateCurrentLocation (Location location)
	{
		final LatLng latlng = locationToLatLng(location);
		if (null != m_currentLocationMarker)
			m_currentLocationMarker.remove();
		m_currentLocationMarker = m_map.addMarker(new MarkerOptions()
				.position(latlng));
		m_currentLocation = location;
		m_currentLatLng = latlng;
	}
	
	private Location latLngToLocation (LatLng latlng)
	{
		// The provider name is only a label; the Location has coordinates but no accuracy or time.
		final Location result = new Location("fakeProvider");
		result.setLatitude(latlng.latitude);
		result.setLongitude(latlng.longitude);
		return result;
	}
	
	private LatLng locationToLatLng (Location location)
	{
		return new LatLng(location.getLatitude(), location.getLongitude());
	}
	
	private void moveCameraToLocation (LatLng latlng)
	{
		CameraUpdate cameraUpdate;
		// Example: at zoom 12 the camera zooms to 18; at zoom 19 it keeps the zoom and only pans.
		if (m_map.getCameraPosition().zoom < 18.0F)
			cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlng, 18.0F);
		else
			cameraUpdate = CameraUpdateFactory.newLatLng(latlng);
		
		m_map.animateCamera(cameraUpdate);
	}
	
	@Override
	public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType,
			int eventType, List<String> params) {
		
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		//select a map type
		m_map.setMapType(MAP_TYPES[itemPosition]);
		return true;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Compared with the starting last known fix, or with null when none was found.
		if (LocationServicesUtils.isBetterLocation(location, m_currentLocation))
		{
			updateCurrentLocation(location);
			if (m_bFirstUpdate)
			{
				moveCameraToLocation(m_currentLatLng);
				m_bFirstUpdate = false;
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		//don't do anything yet
	}

	@Override
	public void onProviderEnabled(String provider) {
		//don't do anything yet
	}

	@Override
	public void onProviderDisabled(String provider) {
		//don't do anything yet
	}

}
