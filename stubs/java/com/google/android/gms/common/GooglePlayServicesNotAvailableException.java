// Stand-in for Google Play services' exception of the same name (declared by MapsInitializer.initialize).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
