/*
 * Bundles three Vector3f values x, y and z, compared by value.
 */
package com.brarotor.optimalsolarpaneltiltangle

data class OrientationFrame(
    val x: Vector3f,
    val y: Vector3f,
    val z: Vector3f,
)
