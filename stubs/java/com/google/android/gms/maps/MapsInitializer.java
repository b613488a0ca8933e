// Stand-in for Google Maps' MapsInitializer: there is nothing to initialise.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public class MapsInitializer {
    /**
     * Never throws here, unlike the library.
     */
    public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
    }
}
