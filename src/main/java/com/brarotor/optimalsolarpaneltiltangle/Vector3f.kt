package com.brarotor.optimalsolarpaneltiltangle

/**
 * A direction or axis in three dimensions; a data class, so equal frames compare equal.
 */
data class Vector3f(val x: Float, val y: Float, val z: Float) {
    /**
     * Dot product; for unit vectors it is the cosine of the angle between them.
     */
    fun scalarProduct(other: Vector3f): Float {
        return x * other.x + y * other.y + z * other.z
    }
}
