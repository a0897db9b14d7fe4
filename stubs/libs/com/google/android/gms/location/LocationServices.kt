// Stand-in for play-services-location (com.google.android.gms.location), whose fused provider needs Google Play
// services, which can't be had here: the fused client answers from Android's LocationManager; the settings check
// finds nothing to resolve; the API's client is a plain Play services client, which fails to connect where they
// are missing. Only the members the app calls.
package com.google.android.gms.location

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.IBinder
import android.os.IInterface
import android.os.Looper
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.internal.ClientSettings
import com.google.android.gms.common.internal.GmsClient
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class LocationRequest {
    var priority = PRIORITY_BALANCED_POWER_ACCURACY
    var numUpdates = Int.MAX_VALUE

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102
    }
}

class LocationSettingsRequest(val requests: List<LocationRequest>, val alwaysShow: Boolean) {
    class Builder {
        private val requests = mutableListOf<LocationRequest>()
        private var alwaysShow = false
        fun addLocationRequest(request: LocationRequest) = apply { requests += request }
        fun setAlwaysShow(show: Boolean) = apply { alwaysShow = show }
        fun build() = LocationSettingsRequest(requests, alwaysShow)
    }
}

class LocationSettingsResult(val status: Status)

class PendingLocationSettingsResult(private val result: LocationSettingsResult) {
    fun setResultCallback(callback: (LocationSettingsResult) -> Unit) = callback(result)
}

class SettingsApi {
    /**
     * Reports success (status code 0) whatever the client and request. Play services instead
     * checks the device's location settings and can ask for a resolution.
     */
    fun checkLocationSettings(client: GoogleApiClient?, request: LocationSettingsRequest) =
        PendingLocationSettingsResult(LocationSettingsResult(Status(0)))
}

class LocationAvailability

class LocationResult(val locations: List<Location>)

open class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult?) {}
    open fun onLocationAvailability(locationAvailability: LocationAvailability?) {}
}

class FusedLocationProviderClient(context: Context) {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** The latest fix any enabled provider holds, or null. */
    val lastLocation: Task<Location?>
        get() = try {
            Tasks.forResult(manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time })
        } catch (e: SecurityException) {
            Tasks.forException(e)
        }

    /** Fixes of the GPS provider go to [callback], [request].numUpdates of them. */
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper): Task<Void?> {
        var left = request.numUpdates
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, object : LocationListener {
            override fun onLocationChanged(location: Location) {
                if (--left <= 0) manager.removeUpdates(this)
                callback.onLocationResult(LocationResult(listOf(location)))
            }
        }, looper)
        return Tasks.forResult(null)
    }
}

object LocationServices {
    @JvmField
    val API: Api<Api.ApiOptions.NoOptions> = Api("LocationServices.API",
        object : Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
            override fun buildClient(context: Context, looper: Looper, settings: ClientSettings, options: Api.ApiOptions.NoOptions?,
                                     callbacks: GoogleApiClient.ConnectionCallbacks,
                                     failed: GoogleApiClient.OnConnectionFailedListener): Api.Client =
                object : GmsClient<IInterface>(context, looper, 23, settings, callbacks, failed) {
                    override fun getStartServiceAction() = "LocationServices.API"
                    override fun getServiceDescriptor() = "LocationServices.API"
                    override fun createServiceInterface(binder: IBinder): IInterface = IInterface { binder }
                }
        }, Api.ClientKey<Api.Client>())

    @JvmField
    val SettingsApi = SettingsApi()

    @JvmStatic
    fun getFusedLocationProviderClient(activity: Activity) = FusedLocationProviderClient(activity)
}
