package com.google.android.gms.maps;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static final int hybrid = 2131231064;
        public static final int none = 2131231200;
        public static final int normal = 2131231201;
        public static final int satellite = 2131231273;
        public static final int terrain = 2131231396;
    }

    public static final class attr {
        private attr() {}

        public static final int ambientEnabled = 2130903088;
        public static final int backgroundColor = 2130903099;
        public static final int cameraBearing = 2130903148;
        public static final int cameraMaxZoomPreference = 2130903149;
        public static final int cameraMinZoomPreference = 2130903150;
        public static final int cameraTargetLat = 2130903151;
        public static final int cameraTargetLng = 2130903152;
        public static final int cameraTilt = 2130903153;
        public static final int cameraZoom = 2130903154;
        public static final int latLngBoundsNorthEastLatitude = 2130903432;
        public static final int latLngBoundsNorthEastLongitude = 2130903433;
        public static final int latLngBoundsSouthWestLatitude = 2130903434;
        public static final int latLngBoundsSouthWestLongitude = 2130903435;
        public static final int liteMode = 2130903517;
        public static final int mapId = 2130903520;
        public static final int mapType = 2130903521;
        public static final int uiCompass = 2130903725;
        public static final int uiMapToolbar = 2130903726;
        public static final int uiRotateGestures = 2130903727;
        public static final int uiScrollGestures = 2130903728;
        public static final int uiScrollGesturesDuringRotateOrZoom = 2130903729;
        public static final int uiTiltGestures = 2130903730;
        public static final int uiZoomControls = 2130903731;
        public static final int uiZoomGestures = 2130903732;
        public static final int useViewLifecycle = 2130903735;
        public static final int zOrderOnTop = 2130903748;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] MapAttrs = { 2130903088, 2130903099, 2130903148, 2130903149, 2130903150, 2130903151,
                2130903152, 2130903153, 2130903154, 2130903432, 2130903433, 2130903434, 2130903435, 2130903517,
                2130903520, 2130903521, 2130903725, 2130903726, 2130903727, 2130903728, 2130903729, 2130903730,
                2130903731, 2130903732, 2130903735, 2130903748 };

        public static final int MapAttrs_ambientEnabled = 0;
        public static final int MapAttrs_backgroundColor = 1;
        public static final int MapAttrs_cameraBearing = 2;
        public static final int MapAttrs_cameraMaxZoomPreference = 3;
        public static final int MapAttrs_cameraMinZoomPreference = 4;
        public static final int MapAttrs_cameraTargetLat = 5;
        public static final int MapAttrs_cameraTargetLng = 6;
        public static final int MapAttrs_cameraTilt = 7;
        public static final int MapAttrs_cameraZoom = 8;
        public static final int MapAttrs_latLngBoundsNorthEastLatitude = 9;
        public static final int MapAttrs_latLngBoundsNorthEastLongitude = 10;
        public static final int MapAttrs_latLngBoundsSouthWestLatitude = 11;
        public static final int MapAttrs_latLngBoundsSouthWestLongitude = 12;
        public static final int MapAttrs_liteMode = 13;
        public static final int MapAttrs_mapId = 14;
        public static final int MapAttrs_mapType = 15;
        public static final int MapAttrs_uiCompass = 16;
        public static final int MapAttrs_uiMapToolbar = 17;
        public static final int MapAttrs_uiRotateGestures = 18;
        public static final int MapAttrs_uiScrollGestures = 19;
        public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 20;
        public static final int MapAttrs_uiTiltGestures = 21;
        public static final int MapAttrs_uiZoomControls = 22;
        public static final int MapAttrs_uiZoomGestures = 23;
        public static final int MapAttrs_useViewLifecycle = 24;
        public static final int MapAttrs_zOrderOnTop = 25;
    }
}
