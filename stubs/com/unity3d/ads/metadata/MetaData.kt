// Stand-in for the Unity Ads SDK's MetaData, which is not served here.
package com.unity3d.ads.metadata

import android.content.Context

/**
 * Values set are kept in its own preferences on commit, as text; null removes the key.
 */
class MetaData(private val context: Context) {
    private val values = LinkedHashMap<String, Any?>()

    fun set(key: String, value: Any?): Boolean {
        values[key] = value
        return true
    }

    fun commit() {
        val editor = context.getSharedPreferences("unity_metadata", Context.MODE_PRIVATE).edit()
        for ((key, value) in values) {
            if (value == null) editor.remove(key) else editor.putString(key, value.toString())
        }
        editor.apply()
    }
}
