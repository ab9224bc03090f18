/*
 * Draws a yellow circular disc and, beside it in the caller's layout, one PercentStatus badge for
 * each EfficiencyType, spaced 120° apart around a shared centre. Each badge shows the repository's
 * current efficiency for its type as a rounded percentage of that type's optimum, with a localized
 * label. All sizes come from the single 50dp radius, so the disc and the ring of badges keep their
 * proportions.
 */
package com.brarotor.optimalsolarpaneltiltangle.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import androidx.compose.foundation.shape.CircleShape
import com.brarotor.optimalsolarpaneltiltangle.EfficiencyType
import com.brarotor.optimalsolarpaneltiltangle.R
import com.brarotor.optimalsolarpaneltiltangle.repositories.IncidenceEfficiencyRepository
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

@Composable
fun EfficiencyStatus(
    modifier: Modifier
) {
    val centralRadius = 50.dp
    val outerBoxSideLength = centralRadius * 2
    // At this distance, centres 120° apart are 57.7·√3 = 100dp from each other, which is exactly
    // one badge diameter, so neighbouring badges just touch.
    val badgeDistance = outerBoxSideLength/ sqrt(3.0f)
    // The disc's full size: (50 + 57.7) * 2 ≈ 215.5dp.
    val innerBoxDiameter = (centralRadius + badgeDistance) * 2
    // The disc gets a fresh Modifier and has no content; the caller's modifier goes only to the
    // badges.
    Box(modifier = Modifier
        .size(innerBoxDiameter)
        .clip(CircleShape)
        .border(2.dp, colorResource(id = R.color.yellow_border), CircleShape)
        .background(colorResource(id = R.color.yellow)),
        contentAlignment = Alignment.Center) {
    }

    // Starting at 30° and adding 120° each time gives 30°, 150° and 270° for the first three
    // types. At 30° the badge offset is (50, 28.9)dp.
    var angle: Double = PI * 30.0 / 180.0
    val angleStep: Double = 2.0 * PI / 3.0
    val percentageLabels = mapOf(
        EfficiencyType.Now to stringResource(id = R.string.now),
        EfficiencyType.Today to stringResource(id = R.string.today),
        EfficiencyType.Yearly to stringResource(id = R.string.yearly))
    val repository = IncidenceEfficiencyRepository.getInstance()
    EfficiencyType.entries.forEach {
        val currentEfficiency = repository.getEfficiency(it).value
        // A zero optimum is replaced by 1 so the division still yields a number. For example, 0.42
        // over an optimum of 0.6 shows 70%, while 0.3 with an optimum of 0 shows 30%.
        val maximumEfficiency = (repository.getOptimumEfficiency(it).value.takeIf { value -> value != 0f }
            ?: 1f)
        val percent: String = "${(100 * currentEfficiency / maximumEfficiency).roundToInt()}%"
        // Every type iterated must have an entry in percentageLabels, or !! throws.
        val label: String = percentageLabels[it]!!
        PercentStatus(
            circleDiameter = outerBoxSideLength,
            x = cos(angle) * badgeDistance,
            y = sin(angle) * badgeDistance,
            text = label,
            modifier = modifier,
            value = percent,
            efficiencyType = it
        )
        angle += angleStep
    }
}
