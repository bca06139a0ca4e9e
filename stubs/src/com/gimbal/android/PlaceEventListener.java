package com.gimbal.android;

/**
 * Stand-in for the Gimbal SDK's PlaceEventListener: the app names it only as a field type, so it
 * is empty.
 */
public abstract class PlaceEventListener {
}
