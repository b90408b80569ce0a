package compat

import android.location.LocationManager

object LocationManagerApi28 {
    fun isLocationEnabled(locationManager: LocationManager): Boolean = locationManager.isLocationEnabled
}
