package net.fennora.sytaren.common;

import java.util.Collections;
import java.util.List;

public class Constant {
    /** Speed (km/h) of the emulated navigation; the debug page changes it. */
    public static int EMULATOR_NAVIGATION_SPEED = 60;

    /** Packages of SDK demo apps that skip the car's flavor check; none are known to this build. */
    public static final List<String> PACKAGE_NAME_DEMO = Collections.emptyList();
}
