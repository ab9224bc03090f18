/*
 * Builds an outline whose top edge is a shallow circular arc and which fills everything below that
 * arc. createOutline delegates to drawBentUpperEdge, which sizes the arc's circle from the width
 * alone; the height only sets where the bottom edge falls.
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

class GlobeShape: Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val upperEdge = drawBentUpperEdge(size)
        return Outline.Generic(path = upperEdge)
    }

    private fun drawBentUpperEdge(size: Size): Path {
        val angle: Double = 1.0f / 12.0f * PI
        val bendZoomCoefficient: Float = 1.1f
        // The width is divided by 2·asin(π/12) ≈ 0.5298 and then scaled by 1.1, giving a radius of
        // about 2.076 × width.
        val bendHalfWidth: Float = (size.width / (2.0f * asin(angle)).toFloat() * bendZoomCoefficient)
        return Path().apply {
            reset()
            // The circle touches y=0 at the horizontal centre, and the sweep from -105° to -75° is
            // centred on its top. For width 1000 the arc runs from x≈-37 to x≈1037, slightly past
            // both sides, and its ends sit near y≈71.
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
            // The bottom corners lie 100px outside the bounds, so the fill covers every edge below
            // the arc.
            lineTo(size.width + 100f, size.height + 100f)
            lineTo(-100f, size.height + 100f)
            close()
        }
    }
}
