/*
 * Asks for all the app's runtime permissions in one system dialog, with the list built from the
 * API level, and checks the outcome. requestAllPermissions comes first. handlePermissionsResult is
 * meant to be forwarded from the activity's onRequestPermissionsResult and reacts only to
 * REQUEST_CODE. A denial only shows a toast; nothing is retried or disabled.
 */
package com.norreria.withlogin

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.widget.Toast
import androidx.core.app.ActivityCompat

object PermissionHelper {

    /**
     * Tags this request so handlePermissionsResult can ignore results that belong to other
     * requests.
     */
    const val REQUEST_CODE = 100

    fun requestAllPermissions(activity: Activity) {
        val permissions = mutableListOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.RECORD_AUDIO
        )

        // From Android 13, reading storage is split into per-media permissions, and posting
        // notifications needs runtime consent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES)
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO)
            permissions.add(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        // Android 14 adds a permission for access to user-selected photos only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            permissions.add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
            permissions.add(Manifest.permission.FOREGROUND_SERVICE_LOCATION)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            permissions.add(Manifest.permission.FOREGROUND_SERVICE)
        }

        ActivityCompat.requestPermissions(
            activity,
            permissions.toTypedArray(),
            REQUEST_CODE
        )
    }

    fun handlePermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_CODE) {
            // An empty result array, which the system returns when the request is interrupted,
            // counts as not granted.
            val allGranted = grantResults.isNotEmpty() && grantResults.all {
                it == PackageManager.PERMISSION_GRANTED
            }

            if (!allGranted) {
                Toast.makeText(activity, "Semua izin diperlukan!", Toast.LENGTH_SHORT).show()
            } else {
                Log.d("PERMISSIONS", "Semua izin diberikan!")
            }
        }
    }
}
