package com.brarotor.optimalsolarpaneltiltangle

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

/**
 * Shows the help text. It has no other state or input, so setContent needs only the themed
 * content.
 */
class Help : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(content = lambda2)
    }
}
