// Stand-in for the FreeReflection library's unseal call (not served): lifts Android's hidden-API
// restriction for this process. The JVM host (Robolectric) enforces none, so there is nothing to lift.
package me.weishu.reflection;

import android.content.Context;

public class ReflectionU {

    /** @return 0 when reflection on hidden APIs is allowed, as it always is on this host */
    public static int unseal(Context context) {
        return 0;
    }
}
