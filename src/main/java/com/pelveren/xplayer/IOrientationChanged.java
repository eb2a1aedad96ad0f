package com.pelveren.xplayer;

/**
 * Told by its host when the screen turns to landscape or back to portrait.
 */
public interface IOrientationChanged {

    /**
     * Carries no angle; the host reports only landscape or portrait.
     */
    void onLandscapeOrientation();

    void onPortraitOrientation();
}
