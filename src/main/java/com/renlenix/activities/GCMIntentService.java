/*
 * Declares a local subclass of the library GCMIntentService that adds nothing.
 */
package com.renlenix.activities;

public class GCMIntentService extends com.renlenix.spotbroslib.GCMIntentService {

}
