/*
 * Carries no data; posting it makes LocationManager recheck its binding.
 */
package com.zaldania.location;

public class LocationPermissionEvent {
}
