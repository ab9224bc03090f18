/*
 * Builds the same kind of shallow arc as GlobeShape, a 30° slice of a large circle that touches
 * the top centre, but the result is only an open curve with nothing closing off an area below it.
 */
package com.brarotor.optimalsolarpaneltiltangle.ui

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.PI
import kotlin.math.asin

// The main difference with [GlobeShape] is the absence of the lines that close the shape below the arc.
class HorizonShape: Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val upperEdge = drawBentUpperEdge(size)
        return Outline.Generic(path = upperEdge)
    }

    private fun drawBentUpperEdge(size: Size): Path {
        val angle: Double = 1.0f / 12.0f * PI
        val bendZoomCoefficient: Float = 1.05f
        // With the 1.05 factor the radius is about 1.982 × width. For width 1000 the arc spans
        // x≈-13 to x≈1013, so it reaches slightly past both sides, and its ends drop to about
        // y≈68.
        val bendHalfWidth: Float = (size.width / (2.0f * asin(angle)).toFloat() * bendZoomCoefficient)
        return Path().apply {
            reset()
            // The arc is the only segment added to the path, so it also marks where the path
            // begins and ends.
            arcTo(
                rect = Rect(
                    left = (size.width / 2.0f) - bendHalfWidth,
                    top = 0f,
                    right = (size.width / 2.0f) + bendHalfWidth,
                    bottom = 2 * bendHalfWidth,
                ),
                startAngleDegrees = -105.0f,
                sweepAngleDegrees = 30.0f,
                forceMoveTo = false
            )
        }
    }
}
