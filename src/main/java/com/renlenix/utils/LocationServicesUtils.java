package com.renlenix.utils;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentManager;

import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.ActivityBase;
import com.renlenix.fragments.dialog.OpenActivityDialogFragment;
import com.renlenix.fragments.dialog.OpenSettingsDialogFragment;

/**
 * Provides useful methods around the location services of renlenix and their
 * management. 
 *
 */
public class LocationServicesUtils {

    /**
     * Determines whether one Location reading is better than the current Location fix.
     *
     * @param  location            The new Location that you want to evaluate
     * @param  currentBestLocation The current Location fix, to which you want to compare the new one
     * @return true if the new Location is a better estimate than the current one; false for otherwise.
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation) 
    {
    		// A null reading never replaces the current fix, and a missing current fix is always
    		// replaced.
    		if(location == null)
    			return false;

        if (currentBestLocation == null) 
            return true;

        // Times are in milliseconds. A reading 90000 ms newer wins outright and one 90000 ms older
        // loses outright; within 60000 ms either way, accuracy decides.
        int ONE_MINUTE = 1000 * 60;
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > ONE_MINUTE;
        boolean isSignificantlyOlder = timeDelta < -ONE_MINUTE;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) 
            return true;
        else if (isSignificantlyOlder) 
            return false;

        // Accuracy is a radius in meters, so a larger value is worse. The fraction is truncated,
        // e.g. 150.7 - 100.2 gives 50.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = isSameProvider(location.getProvider(),
                currentBestLocation.getProvider());

        // Within the minute a more accurate reading wins even if older. A newer one wins if it is
        // not less accurate, or if it is at most 200 m worse and from the same provider.
        if (isMoreAccurate) 
            return true;
        else if (isNewer && !isLessAccurate) 
            return true;
        else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) 
            return true;
        else
    		return false;
    }

    public static boolean checkLocationEnabledInRenlenixAndWarnUser(FragmentManager fm, int titleId, int messageId)
    {
        //Check whether the location is enabled by the user or not..
        //If not, notify the user about it and let him open settings
        if(!checkLocationEnabledInRenlenix())
        {
            // The false return lets the caller stop before using location while the dialog offers
            // the settings.
            OpenSettingsDialogFragment f = OpenSettingsDialogFragment.newInstance(titleId, messageId);
            f.show(fm, "openSettings");
            return false;
        }
        return true;
    }

    public static boolean checkLocationEnabledInRenlenixAndWarnUser(FragmentManager fm, int titleId, int messageId, int openSettingsTitle)
    {
        //Check whether the location is enabled by the user or not..
        //If not, notify the user about it and let him open settings
        if(!checkLocationEnabledInRenlenix())
        {
            // Same as the three-argument version, except that openSettingsTitle is also passed to
            // the dialog.
            OpenSettingsDialogFragment f = OpenSettingsDialogFragment.newInstance(titleId, messageId, openSettingsTitle);
            f.show(fm, "openSettings");
            return false;
        }
        return true;
    }

    public static boolean checkLocationEnabledInSystemAndWarnUser(FragmentManager fm, int titleId, int messageId)
    {
        //Check whether the location is enabled in the system or not..
        //If not, notify the user about it and let him open settings
        if(!checkLocationEnabledInSystem())
        {
            // Opens the system location source settings rather than the app's own setting.
            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            OpenActivityDialogFragment f = OpenActivityDialogFragment.newInstance(titleId, messageId, intent);
            f.show(fm, "openSettings");
            return false;
        }
        return true;
    }

    /**
     * Checks whether location services in the system are enabled or not.
     * @return True if enabled and false otherwise.
     */
    public static boolean checkLocationEnabledInSystem()
    {
        boolean bIsenabled = false;
        try {
            LocationManager locationManager = (LocationManager) RenlenixApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
            // Only the network provider is checked, so a device with just GPS enabled counts as
            // disabled. Any exception also yields false.
            bIsenabled = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {}

        return bIsenabled;
    }

    /**
     * Checks whether location services are enabled in renlenix or not.
     * @return True if enabled and false otherwise.
     */
    public static boolean checkLocationEnabledInRenlenix()
    {
        // Any exception while reading the settings counts as disabled.
        boolean bIsenabled = false;
        try
        {
            //Check whether the location is enabled by the user or not..
            bIsenabled = ActivityBase.getInstance().getSettings().isLocationEnabled();
        } catch (Exception e)
        {

        }
        return bIsenabled;
    }

    public static boolean checkLocationEnabled()
    {
        // Both must be on. The system check runs first and short-circuits the app setting.
        return checkLocationEnabledInSystem() && checkLocationEnabledInRenlenix();
    }

    /**
     * Checks whether two providers are the same
     */
    private static boolean isSameProvider(String provider1, String provider2) 
    {
    	    if (provider1 == null) {
    	      return provider2 == null;
    	    }
    	    return provider1.equals(provider2);
    	}
}
