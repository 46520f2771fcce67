package net.fennora.sytaren.config;

import net.fennora.sytaren.common.base.ProjectionType;

/**
 * Names of the SDK configuration's values.
 */
public class EcConfig {
    public static class Builder {
        /** The map-only (NI) projection, shown to the car as a virtual map. */
        public static final int PROJECT_TYPE_NI = ProjectionType.VIRTUAL_MAP.value();
    }
}
