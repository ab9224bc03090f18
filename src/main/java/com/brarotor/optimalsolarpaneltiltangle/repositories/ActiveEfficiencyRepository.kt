/*
 * Holds which EfficiencyType is active as one observable value, starting at Yearly, shared through
 * the instance in the companion.
 */
package com.brarotor.optimalsolarpaneltiltangle.repositories

import androidx.compose.runtime.mutableStateOf
import com.brarotor.optimalsolarpaneltiltangle.EfficiencyType

class ActiveEfficiencyRepository {

    companion object {
        @JvmField
        val instance = ActiveEfficiencyRepository()

        fun getInstance() = instance
    }

    var activeEfficiency = mutableStateOf(EfficiencyType.Yearly)
}
