/*
 * Stores, per EfficiencyType, an observable current efficiency, a best efficiency and the
 * direction that reaches it, plus two busy flags for when efficiencies or optimums are being
 * computed. The getters return the MutableState objects themselves, so whatever does the computing
 * writes into them and Compose readers recompose. The two flags are exposed read-only and change
 * only through their setters.
 */
package com.brarotor.optimalsolarpaneltiltangle.repositories

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.brarotor.optimalsolarpaneltiltangle.EfficiencyType
import com.brarotor.optimalsolarpaneltiltangle.Vector3f

class IncidenceEfficiencyRepository {

    private val efficiencies = mapOf(
        Pair(EfficiencyType.Now, mutableStateOf(0F)),
        Pair(EfficiencyType.Today, mutableStateOf(0F)),
        Pair(EfficiencyType.Yearly, mutableStateOf(0F))
    )

    /**
     * Best efficiencies start at 1, while current ones start at 0, until a computation writes
     * them.
     */
    private val optimumEfficiency = mapOf(
        Pair(EfficiencyType.Now, mutableStateOf(1F)),
        Pair(EfficiencyType.Today, mutableStateOf(1F)),
        Pair(EfficiencyType.Yearly, mutableStateOf(1F))
    )

    /**
     * Until an optimum is found, each optimum direction is the unit y vector.
     */
    private val optimumDirection = mapOf(
        Pair(EfficiencyType.Now, mutableStateOf(Vector3f(0F, 1F, 0F))),
        Pair(EfficiencyType.Today, mutableStateOf(Vector3f(0F, 1F, 0F))),
        Pair(EfficiencyType.Yearly, mutableStateOf(Vector3f(0F, 1F, 0F)))
    )

    private val mutableIsCalculatingEfficiencies = mutableStateOf(false)
    private val mutableIsCalculatingOptimums = mutableStateOf(false)

    fun getEfficiency(efficiencyType: EfficiencyType): MutableState<Float> {
        return efficiencies[efficiencyType]!!
    }

    fun getOptimumEfficiency(efficiencyType: EfficiencyType): MutableState<Float> {
        return optimumEfficiency[efficiencyType]!!
    }

    fun getOptimumDirection(efficiencyType: EfficiencyType): MutableState<Vector3f> {
        return optimumDirection[efficiencyType]!!
    }

    /**
     * Typed as State so outside code cannot assign the flag, which leaves
     * setIsCalculatingEfficiencies as the only write path.
     */
    val isCalculatingEfficiencies: State<Boolean> get() = mutableIsCalculatingEfficiencies

    fun setIsCalculatingEfficiencies(isCalculatingEfficiencies: Boolean){
        mutableIsCalculatingEfficiencies.value = isCalculatingEfficiencies
    }

    val isCalculatingOptimums: State<Boolean> get() = mutableIsCalculatingOptimums

    fun setIsCalculatingOptimums(isCalculatingOptimums: Boolean){
        mutableIsCalculatingOptimums.value = isCalculatingOptimums
    }

    companion object {
        @JvmField
        val instance = IncidenceEfficiencyRepository()

        fun getInstance() = instance
    }
}
