package com.mobile.webprotector.util

import android.content.Context
import com.mobile.webprotector.service.adBlocker.configuration.Config
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.io.InputStreamReader

class FileHelper {

    companion object {
        private const val DEFAULT_SETTINGS_FILE = "default_settings.json"

        /**
         * Reads the settings shipped in the app's assets; null when they cannot be read or parsed.
         */
        fun loadDefaultSettings(context: Context): Config? = try {
            val json = context.assets.open(DEFAULT_SETTINGS_FILE).bufferedReader().use { it.readText() }
            val items = JSONObject(json).getJSONObject("hosts").getJSONArray("items")
            Config(Config.Hosts((0 until items.length()).map {
                val item = items.getJSONObject(it)
                Config.Item(item.getString("location"), item.getInt("itemState"))
            }))
        } catch (e: IOException) {
            null
        } catch (e: JSONException) {
            null
        }

        /**
         * Opens the item's hosts file from the app's assets. Throws IOException when it is missing;
         * the caller closes the reader.
         */
        fun openItemFile(context: Context, item: Config.Item): InputStreamReader =
            InputStreamReader(context.assets.open(item.location))
    }
}
