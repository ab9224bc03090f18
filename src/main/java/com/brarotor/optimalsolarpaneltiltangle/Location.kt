package com.brarotor.optimalsolarpaneltiltangle

/**
 * Latitude and longitude are Floats with no range check here; callers supply valid radians.
 */
data class Location(val latitude: Float, val longitude: Float)
