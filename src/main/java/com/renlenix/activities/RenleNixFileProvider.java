/*
 * Subclasses androidx FileProvider without adding or overriding any members.
 */
package com.renlenix.activities;

import androidx.core.content.FileProvider;

public class RenleNixFileProvider extends FileProvider {
}
