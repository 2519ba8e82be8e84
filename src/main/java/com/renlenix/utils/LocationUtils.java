package com.renlenix.utils;

/**
 * Older name of LocationServicesUtils: isBetterLocation(Location, Location) is inherited from it.
 */
public class LocationUtils extends LocationServicesUtils
{
}
