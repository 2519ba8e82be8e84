package com.renlenix.activities;

import com.renlenix.database.RenleNixProvider;

/**
 * Declares no members; all behaviour comes from RenleNixProvider unchanged.
 */
public class RenleNixProjectProvider extends RenleNixProvider {
}
