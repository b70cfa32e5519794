package com.gardalin.oral;

/** Fields from the generated android.manifest.
  */
public final class Manifest {
    public static final class permission {
        /**
         * The full permission name; must match the manifest declaration exactly.
         */
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }
}
