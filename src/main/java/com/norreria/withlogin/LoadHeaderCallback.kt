/*
 * Fills the navigation drawer header with a name, position and photo taken from a server reply.
 * onResponse parses the JSON on OkHttp's worker thread, posts the view updates to the UI thread,
 * and then sets the activity's firstHead flag. Failures are only logged, so the header keeps
 * whatever it showed before.
 */
package com.norreria.withlogin

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.android.material.navigation.NavigationView
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class LoadHeaderCallback(
    private val context: Context,
    private val activity: MainActivity,
    private val navView: NavigationView
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        Log.e("loadHeaderData", "Failed: ${e.message}")
    }

    override fun onResponse(call: Call, response: Response) {
        val responseBodyString = response.body?.string()
        Log.d("RAW_RESPONSE", "LoadHeader: $responseBodyString")

        // A null body skips everything, so firstHead is not set.
        responseBodyString?.let { resString ->
            try {
                val json = JSONObject(resString)
                // getString throws when a key is missing, which jumps to the catch before any view
                // is touched and leaves firstHead unset.
                val nama = json.getString("nama")
                val foto = json.getString("foto")
                val jabatan = json.getString("jabatan")

                (context as Activity).runOnUiThread {
                    val headerView = navView.getHeaderView(0)
                    val nameText = headerView.findViewById<TextView>(R.id.textView1)
                    val positionText = headerView.findViewById<TextView>(R.id.textView2)
                    val imageView = headerView.findViewById<ImageView>(R.id.imageView)

                    nameText.text = nama
                    positionText.text = jabatan

                    Glide.with(context)
                        .load(foto)
                        .circleCrop()
                        .placeholder(R.drawable.ic_launcher_foreground)
                        .into(imageView)
                }
                // This runs right after the UI work is posted, so firstHead can be true before the
                // header views actually change.
                activity.firstHead = true
            } catch (e: Exception) {
                Log.e("loadHeaderData", "Parse error: ${e.message}")
            }
        }
    }
}
