/*
 * Keeps one observable two-component error per EfficiencyType, each starting at zero. getError
 * hands out the MutableState itself, so callers read and write it directly, and the companion
 * instance lets every screen share the same errors.
 */
package com.brarotor.optimalsolarpaneltiltangle.repositories

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.brarotor.optimalsolarpaneltiltangle.EfficiencyType
import com.brarotor.optimalsolarpaneltiltangle.Vector2f

class DirectionErrorRepository {

    private val errors = mapOf(
        Pair(EfficiencyType.Now, mutableStateOf(Vector2f(0F, 0F))),
        Pair(EfficiencyType.Today, mutableStateOf(Vector2f(0F, 0F))),
        Pair(EfficiencyType.Yearly, mutableStateOf(Vector2f(0F, 0F)))
    )

    fun getError(efficiencyType: EfficiencyType): MutableState<Vector2f> {
        return errors[efficiencyType]!!
    }

    companion object {
        @JvmField
        val instance = DirectionErrorRepository()

        fun getInstance() = instance
    }
}
