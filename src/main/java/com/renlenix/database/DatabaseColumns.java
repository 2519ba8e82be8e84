package com.renlenix.database;

/**
 * Column lists, projections and change URIs of RenleNixProvider; all defined in RenleNixContract.
 */
public class DatabaseColumns extends RenleNixContract {
}
