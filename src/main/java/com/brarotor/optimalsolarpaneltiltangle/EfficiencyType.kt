/*
 * Three values, Now, Today and Yearly, matching the three result circles the help text describes.
 */
package com.brarotor.optimalsolarpaneltiltangle

enum class EfficiencyType {
    Now, Today, Yearly
}
