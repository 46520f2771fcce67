package com.pravera.flutter_foreground_task.models

import android.content.Context
import android.os.Build

data class ForegroundServiceTypes (val value: Int){
    companion object{
        /**
         * Retrieves foreground service type data from a given Context.
         *
         * On Android 9 (API level 28) and lower, the `serviceTypes` data will store nothing,
         * thus it will be initialized with a value of 0.
         * On Android 10 (API level 29) and higher, the `serviceTypes` data will store a value of -1.
         *
         * @param context The Context used to access shared preferences.
         * @return A ForegroundServiceTypes instance initialized with the retrieved service types value.
         */
        fun getData(context: Context): ForegroundServiceTypes{
            // Both methods open this same preferences file and key, so the name must stay
            // identical in all three places.
            val prefs = context.getSharedPreferences("com.pravera.flutter_foreground_task.prefs.FOREGROUND_SERVICE_TYPES", Context.MODE_PRIVATE)
            val value = when {
                // Reads -1 on API 29+ and 0 below it when nothing is stored, so callers can tell
                // "never set" apart from a stored combination.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> prefs.getInt("serviceTypes", -1) // API ^29, set value to -1
                else -> prefs.getInt("serviceTypes", 0) // Pre API 29, store nothing, set value to 0
            }

            return ForegroundServiceTypes(value)
        }

        /**
         * Sets the foreground service types data based on the provided configuration map.
         *
         * The method will combine all the individual foreground service type flags into a single
         * integer value, which is then stored in SharedPreferences after validation.
         *
         * @param context The Context used to access SharedPreferences.
         * @param configMap A map containing configuration data, where 'serviceTypes' key is used to
         *                  determine the list of foreground service types to be set.
         */
        fun setData(context: Context, configMap: Map<*, *>?){
            val prefs = context.getSharedPreferences("com.pravera.flutter_foreground_task.prefs.FOREGROUND_SERVICE_TYPES", Context.MODE_PRIVATE)
            // Bit mask built by OR-ing flags. For example, indexes [2, 4] give DATA_SYNC (1) |
            // LOCATION (8) = 9. Repeated indexes change nothing.
            var value: Int = 0
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                // A missing key, a non-list value, unknown indexes and types the running API lacks
                // all add no bits, leaving the mask at 0.
                val serviceTypes = configMap?.get("serviceTypes") as? List<*>
                serviceTypes?.forEach { serviceType ->
                    getForegroundServiceTypeFlag(serviceType)?.let { value = value or it }
                }
            }
            // An empty mask is never written. Whatever was stored before stays in place, so only
            // clearData removes an earlier value.
            if(value > 0) {
                with(prefs.edit()) {
                    putInt("serviceTypes", value)
                    // commit() writes synchronously, so an immediate getData sees the new value.
                    commit()
                }
            }
        }

        /**
         * Clear the stored service types data
         */
        fun clearData(context: Context){
            // Removes every key in this file. getData then falls back to its per-API default.
            with(context.getSharedPreferences("com.pravera.flutter_foreground_task.prefs.FOREGROUND_SERVICE_TYPES", Context.MODE_PRIVATE).edit()){
                clear()
                commit()
            }
        }

        /**
         * Maps a type index from the config list to the platform flag. It returns null for unknown
         * indexes, non-Int values and types the running API level does not have.
         */
        fun getForegroundServiceTypeFlag(serviceType: Any?): Int? {
            return when(serviceType) {
                0 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA else null
                1 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE else null
                2 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC else null
                3 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                    android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH else null
                4 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION else null
                5 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK else null
                6 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION else null
                7 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE else null
                8 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL else null
                9 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                    android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_REMOTE_MESSAGING else null
                10 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                    android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE else null
                11 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                    android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE else null
                12 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                    android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED else null
                13 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
                    android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROCESSING else null
                else -> {
                    null
                }
            }
        }
    }
}
