// Stand-in for Flutter's PluginRegistry (the engine is a host that can't be had here): the activity-result listener.
package io.flutter.plugin.common;

import android.content.Intent;

public interface PluginRegistry {

    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
