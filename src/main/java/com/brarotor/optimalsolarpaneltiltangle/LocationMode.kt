/*
 * Enumerates two constants, Auto and Manual, whose ordinals are 0 and 1.
 */
package com.brarotor.optimalsolarpaneltiltangle

enum class LocationMode {
    Auto,
    Manual
}
