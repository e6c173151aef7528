/*
 * Handles the server's reply to a device-id check. It parses the JSON body, stores its "track"
 * value on the activity, and passes a validity flag and an app type to the supplied callback. A
 * network error, a non-2xx status, a missing body or unparseable JSON each report false with
 * "absen".
 */
package com.norreria.withlogin

import android.util.Log
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class CheckDefIdCallback(
    private val callback: (Boolean, String) -> Unit,
    private val activity: MainActivity
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Log.e("OKHTTP_FAIL", "Network Error: ${e.message}")
        callback(false, "absen")
    }

    override fun onResponse(call: Call, response: Response) {
        // use closes the response, and with it the body, when the block ends, even if it throws.
        response.use {
            val resString = response.body?.string()
            Log.d("OKHTTP_RES", "Raw Response: $resString")

            if (response.isSuccessful && resString != null) {
                try {
                    val json = JSONObject(resString.trim())
                    // optString gives "" for a missing key, so a reply without "status" counts as
                    // not valid.
                    val isValid = json.optString("status") == "valid"
                    val appType = json.optString("app", "absen")
                    activity.locTrack = json.optString("track")

                    callback(isValid, appType)
                } catch (e: Exception) {
                    Log.e("JSON_ERROR", "Parsing error: ${e.message}")
                    callback(false, "absen")
                }
            } else {
                callback(false, "absen")
            }
        }
    }
}
