package com.brarotor.optimalsolarpaneltiltangle

/**
 * An offset in the plane of the screen, such as a direction error.
 */
data class Vector2f(val x: Float, val y: Float)
