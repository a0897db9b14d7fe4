/*
 * Lets the signed-in user edit their profile: name, birth date, gender, ethnicity, location and
 * avatar. Fields are filled once from PaperIO.authCred on first initialization. The date picker
 * writes the birth date straight into that same object, and the save button copies the other
 * fields into it and hands it, with any uploaded photo names, to MainActivity's presenter. A
 * picked or taken photo goes to UserSettingsPresenter, whose success callback stores the returned
 * file names in photos. The find button asks for fine location permission, tries the last known
 * fix and otherwise connects a GoogleApiClient for one fresh fix; setLocation geocodes either one
 * into the location field and keeps it in newLocation for save.
 */
package com.bratalia.music.ui.fragment.userSettings

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import coil.Coil
import coil.api.load

import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.gson.Gson
import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.base.BaseFragment
import com.bratalia.music.extentions.formatWithSlashes
import com.bratalia.music.extentions.getDate
import com.bratalia.music.model.Error
import com.bratalia.music.model.FilterModel
import com.bratalia.music.model.PerfResponse
import com.bratalia.music.model.UploadProfilePhotoResponse
import com.bratalia.music.model.User
import com.bratalia.music.model.user_info.LocationResponse
import com.bratalia.music.ui.activity.main.MainActivity
import com.bratalia.music.ui.dialogs.FilterDialog
import com.bratalia.music.ui.fragment.filter_menu.FilterMenuFragment
import com.bratalia.music.utils.getPhoto
import com.bratalia.music.utils.makePhoto

import com.tbruyelle.rxpermissions2.RxPermissions

import de.hdodenhof.circleimageview.CircleImageView

import java.io.IOException
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient
import okhttp3.Request

import kotlin.io.use

/**
 * Acts as the UserSettingsView that its own presenter reports back to, so upload results and
 * errors arrive through the overrides below.
 */
class UserSettingsFragment : BaseFragment(), UserSettingsView {
    /**
     * Enables the options menu as a side effect of supplying the layout id.
     */
    override fun layout(): Int {
        setHasOptionsMenu(true)
        return R.layout.fragment_user_setttings
    }


    override fun onUpdateSuccess(listResponse: PerfResponse) {
        activity?.runOnUiThread {
        }

    }

    override fun onError(message: Error) {
        showError(message)

    }

    /**
     * The file names are only read when save is clicked, so a photo whose upload has not finished
     * by then is not sent.
     */
    override fun onLoadSuccess(response: UploadProfilePhotoResponse) {
        photos = response.fileNames

    }

    override fun presenterDetach() {
        presenterDetachInterface = presenter
    }

    /**
     * Stays null until an upload succeeds; each later successful upload replaces the list.
     */
    var photos: List<String>? = null
    private var presenter = UserSettingsPresenter(this)
    /**
     * Assigned only after location permission is granted in the find button handler;
     * startLocationUpdates reads it, so calling that first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient


    /**
     * Called from onConnected, so googleApiClient is connected when the settings check runs. The
     * settings check and the location request are sent together; the request does not wait for the
     * check's result.
     */
    @SuppressLint("RestrictedApi")
    fun startLocationUpdates(onGetLocation: (location: Location?) -> Unit = {}) {
        val locationRequest = LocationRequest()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
        // Limits the request to a single fix.
        locationRequest.numUpdates = 1
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
        builder.setAlwaysShow(true)


        val result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
        result.setResultCallback { result ->
            val status: Status = result.status
            System.out.print(status)
            // Location settings need a resolution, ask the user to turn them on
            if (result.status.statusCode == CommonStatusCodes.RESOLUTION_REQUIRED) {
                activity?.let {
                    // Shows the system dialog to turn location on from the host activity, with
                    // request code 77.
                    result.status.startResolutionForResult(it, 77)
                }
            }
        }

        // The callback runs on the main looper, so onGetLocation may touch views directly.
        this.fusedLocationClient.requestLocationUpdates(locationRequest, object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                super.onLocationResult(locationResult)
                // Passes on only the first location of the result.
                onGetLocation(locationResult?.locations?.get(0))
            }

            override fun onLocationAvailability(locationAvailability: LocationAvailability?) {
                super.onLocationAvailability(locationAvailability)
            }
        }, Looper.getMainLooper());
    }

    /**
     * Title is set on every call, but listeners are attached and fields loaded from authCred only
     * on the first, so later calls keep whatever the user has typed.
     */
    override fun initialization(view: View, isFirstInit: Boolean) {

        requireView().findViewById<TextView>(R.id.tv_title).text = "Edit Profile"
        if (isFirstInit) {
            requireView().findViewById<EditText>(R.id.et_full_name).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Save is enabled only while the name is non-empty; clearing the name disables
                    // it.
                    requireView().findViewById<Button>(R.id.bt_save).isEnabled = !s.isNullOrEmpty()

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
            requireView().findViewById<ImageView>(R.id.back).setOnClickListener {
                activity?.onBackPressed()
            }
            requireView().findViewById<ImageView>(R.id.ivSelect).setOnClickListener {
                activity?.run {
                    // Coil's builder block runs while the request is built, so the upload starts
                    // right away, not after the preview has loaded.
                    getPhoto(this) {
                        Coil.load(this, it.file) {
                            target(requireView().findViewById<CircleImageView>(R.id.iv_avatar))
                            presenter.upload(it)
                        }
                    }
                }
            }

            requireView().findViewById<ImageView>(R.id.ivCamera).setOnClickListener {
                activity?.run {
                    makePhoto(this) {
                        Coil.load(this, it.file) {
                            target(requireView().findViewById<CircleImageView>(R.id.iv_avatar))
                            presenter.upload(it)
                        }

                    }

                }
            }

            // A denied permission does nothing. A cached fix with latitude 0.0, for example 0.0,
            // 10.5, counts as no fix and falls back to a fresh request.
            requireView().findViewById<Button>(R.id.bt_find).setOnClickListener {
                activity?.let { ac ->
                    val rxPermission = RxPermissions(ac)
                    rxPermission
                        .request("android.permission.ACCESS_FINE_LOCATION")
                        .subscribe {
                            if (it) {
                                fusedLocationClient = LocationServices.getFusedLocationProviderClient(ac)
                                fusedLocationClient.lastLocation.addOnFailureListener {
                                    showError(Error(it.localizedMessage, 1))
                                }

                                    .addOnSuccessListener { lastLocation ->
                                        if (lastLocation != null && lastLocation.latitude != 0.0) {

                                            setLocation(lastLocation)
                                        } else {
                                            // no cached location, request a fresh one
                                            googleApiClient = GoogleApiClient.Builder(activity!!)
                                                .addOnConnectionFailedListener {
                                                    Log.wtf(
                                                        "gps",
                                                        it.errorMessage
                                                    )
                                                }
                                                .addApi(LocationServices.API)
                                                .addConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {
                                                    override fun onConnected(connectionHint: Bundle?) {
                                                        startLocationUpdates() {
                                                            it?.let {
                                                                setLocation(it)
                                                            }
                                                        }
                                                    }

                                                    override fun onConnectionSuspended(cause: Int) {
                                                        Log.wtf("gps", cause.toString())

                                                    }

                                                })

                                                .build()
                                            googleApiClient?.connect()
                                        }

                                    }

                            }
                        }
                }
            }

            // Read once; the date picker and save both change this one object, so the picked birth
            // date reaches save without going through a field.
            val authCred = PaperIO.authCred
            requireView().findViewById<Button>(R.id.bt_save).setOnClickListener {
                save(authCred, photos)
                // Leaves the screen right after save starts the update.
                activity?.onBackPressed()
            }

            requireView().findViewById<EditText>(R.id.et_date).setOnClickListener {
                context?.let {
                    // The picker opens at today's date.
                    val calendar = Calendar.getInstance()
                    val year = calendar.get(Calendar.YEAR)
                    val month = calendar.get(Calendar.MONTH)
                    val day = calendar.get(Calendar.DAY_OF_MONTH)

                    val datePickerDialog = DatePickerDialog(
                        it,
                        R.style.DatePickerDialog,
                        DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                            authCred.dateOfBirth = "${year}-${monthOfYear + 1}-${dayOfMonth}T00:00:00"
                            // monthOfYear is zero-based. Picking 5 March 2001 gives monthOfYear 2,
                            // so dateOfBirth becomes "2001-3-5T00:00:00" with no padding while the
                            // field shows "05/03/2001"; monthOfYear 9 is not below 9, so October
                            // shows "10".
                            requireView().findViewById<EditText>(R.id.et_date).setText("${if (dayOfMonth < 10) "0$dayOfMonth" else "$dayOfMonth"}/${if (monthOfYear < 9) "0${monthOfYear + 1}" else "${monthOfYear + 1}"}/${year}")
                        },
                        year,
                        month,
                        day
                    )
                    datePickerDialog.show()
                }

            }

            requireView().findViewById<EditText>(R.id.et_full_name).setText(authCred.fullName)
            // A null dateOfBirth leaves the field empty.
            requireView().findViewById<EditText>(R.id.et_date).setText(authCred.dateOfBirth?.getDate()?.formatWithSlashes())
            requireView().findViewById<EditText>(R.id.et_gender).setText(authCred.gender)
            requireView().findViewById<EditText>(R.id.et_location).setText(authCred.locationName)
            requireView().findViewById<EditText>(R.id.et_race).setText(authCred.ethnicity)
            // Shows the last of the stored profile images.
            requireView().findViewById<CircleImageView>(R.id.iv_avatar)
                .apply {
                    load(
                        authCred.profileImages?.lastOrNull()?.url
                    )
                }

            requireView().findViewById<EditText>(R.id.et_gender).setOnClickListener {
                val genderField = requireView().findViewById<EditText>(R.id.et_gender)
                // contains is case-sensitive, so "Female" does not match "Male": a field reading
                // "Female" marks only Female as selected.
                val isMale = genderField.text.toString().contains("Male")
                val isFemale = genderField.text.toString().contains("Female")
                showDialog(
                    mutableListOf(
                        FilterModel("Male", isMale),
                        FilterModel("Female", isFemale)

                    ),
                    FilterMenuFragment.FilterEnum.GENDER,
                    false
                )

            }

            requireView().findViewById<EditText>(R.id.et_race).setOnClickListener {
                // Each ethnicity is marked selected when the field text contains it as a
                // substring, so a field holding several names marks each one.
                var list = PaperIO.ethnicities

                showDialog(
                    list.map {

                        val ethnicityField = requireView().findViewById<EditText>(R.id.et_race)
                        val isEthnicity = ethnicityField.text.toString().contains(it)
                        FilterModel(it, isEthnicity)
                    }.toMutableList(),

                    FilterMenuFragment.FilterEnum.ETHNICITY,
                    false
                )

            }


        }


    }

    fun setLocation1(location: Location) {
        var url =
            "https://us1.locationiq.com/v1/reverse.php?key=YOUR_LOCATIONIQ_KEY&lat=52.05425&lon=-2.71083&format=json"
        // Runs on a background coroutine because OkHttp's execute blocks; a null body becomes a
        // placeholder string that is logged and handed to Gson.
        GlobalScope.launch() {
            OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                val answer = response.body()?.string() ?: "Error null answer"
                Log.e("Answer", answer)
                val locationResponse = Gson().fromJson(answer, LocationResponse::class.java)
                bindData(locationResponse)


            }


        }
    }

    /**
     * Switches to the UI thread because it is called from a background coroutine; the field shows
     * "city, country".
     */
    fun bindData(locationResponse: LocationResponse) {
        activity?.runOnUiThread {
            requireView().findViewById<EditText>(R.id.et_location).setText("${locationResponse.address.city}, ${locationResponse.address.country}")
        }


    }

    /**
     * Last fix handed to setLocation; stays null if find was never used, and save then leaves the
     * location untouched.
     */
    var newLocation: Location? = null

    /**
     * Geocoder runs on the calling thread. With locality null, subAdminArea stands in; if city and
     * country are both null the field shows ", ".
     */
    fun setLocation(location: Location) {
        this.newLocation = location
        var addresses: List<Address>
        val geocoder: Geocoder
        geocoder = Geocoder(context, Locale.ENGLISH)
        // Up to 5 results are asked for, but only the first is used. A failed lookup is shown as an
        // error and leaves the field as it was.
        addresses = try {
            geocoder.getFromLocation(location.latitude, location.longitude, 5) ?: listOf()
        } catch (e: IOException) {
            showError(Error(e.localizedMessage, 1))
            listOf()
        }
        if (!addresses.isEmpty()) {
            val address = addresses[0].getAddressLine(0)
            val number = addresses[0].subThoroughfare
            val street = addresses[0].thoroughfare
            val radial = addresses[0].subLocality
            val city = addresses[0].locality ?: addresses[0].subAdminArea
            val state = addresses[0].adminArea
            val country = addresses[0].countryName
            requireView().findViewById<EditText>(R.id.et_location).setText("${city ?: ""}, ${country ?: ""}")

        }

    }

    /**
     * Created only in the find button's fallback path when no usable cached fix exists.
     */
    var googleApiClient: GoogleApiClient? = null

    /**
     * Routes the dialog's result string to the field that matches the list type.
     */
    private fun putData(filters: String, filterEnum: FilterMenuFragment.FilterEnum) {
        when (filterEnum) {
            FilterMenuFragment.FilterEnum.GENDER -> {
                requireView().findViewById<EditText>(R.id.et_gender).setText(filters)
            }
            FilterMenuFragment.FilterEnum.ETHNICITY -> {
                requireView().findViewById<EditText>(R.id.et_race).setText(filters)
            }
        }
    }

    /**
     * Shown fullscreen in the child fragment manager; the dialog's callback writes its result
     * through putData.
     */
    private fun showDialog(list: MutableList<FilterModel>, type: FilterMenuFragment.FilterEnum, showSearch: Boolean) {
        FilterDialog(list, type, showSearch) { filters, filterEnum ->
            putData(filters, filterEnum)
        }.apply {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.FullscreenTheme)
            show(this@UserSettingsFragment.childFragmentManager, "")
        }
    }


    /**
     * Writes the form fields into user in place; dateOfBirth is not read from the field here, it
     * was already set by the picker. The activity must be MainActivity or the cast throws.
     */
    fun save(user: User = PaperIO.authCred, photos: List<String>? = null) {
        user.fullName = requireView().findViewById<EditText>(R.id.et_full_name).text.toString()
        user.ethnicity =  requireView().findViewById<EditText>(R.id.et_race).text.toString()
        newLocation?.let {
            // The order is latitude then longitude. When user.location is null, a copy with a new
            // location is sent below.
            user.location?.coordinates = listOf(it.latitude, it.longitude)
        }
        user.locationName = requireView().findViewById<EditText>(R.id.et_location).text.toString()
        user.gender = requireView().findViewById<EditText>(R.id.et_gender).text.toString()
        // Example: newLocation at 51.5, -0.12 with user.location null sends a copy with
        // Location([51.5, -0.12], "Point"), and the stored user keeps no location. With
        // newLocation null, user is sent as is.
        val sent = newLocation?.takeIf { user.location == null }?.let {
            user.copy(location = com.bratalia.music.model.Location(listOf(it.latitude, it.longitude), "Point"))
        } ?: user
        (activity as MainActivity).presenter.updateUser(sent, photos)
    }

}
