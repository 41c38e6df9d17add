/*
 * Fixed key strings, all sharing one prefix, for the photo picker's temp and folder values.
 */
package com.cylatix.externo.easyphotopicker;

public interface BundleKeys {
    String PUBLIC_TEMP = "pl.aprilapps.public_temp";
    String FOLDER_NAME = "pl.aprilapps.folder_name";
    String FOLDER_LOCATION = "pl.aprilapps.folder_location";
}
