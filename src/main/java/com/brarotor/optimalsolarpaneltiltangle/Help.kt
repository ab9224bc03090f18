/*
 * Runs the help screen as a Compose activity and supplies the text composables that the help body
 * is built from. Help.onCreate passes the themed help body to setContent. Each text composable
 * emits an empty fixed-height Box and then a Text. The Box acts as a gap above the text only
 * because the caller stacks both in a Column. Gaps and sizes shrink by level: Section uses 32 dp
 * and 32 sp, Subsection 16 dp and 24 sp, Subsubsection 8 dp and 20 sp, and Paragraph and Reference
 * 8 dp and 16 sp, with Reference set in italic.
 */
package com.brarotor.optimalsolarpaneltiltangle

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class Help : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // themedHelpContent wraps helpContent in the app theme, so the help text picks up the
        // theme's colours and typography.
        setContent(content = themedHelpContent)
    }
}

@Composable
fun Section(text: String) {
    Box(modifier = Modifier.height(32.dp))
    Text(
        text = text,
        fontSize = 32.sp
    )
}

@Composable
fun Subsection(text: String) {
    Box(modifier = Modifier.height(16.dp))
    Text(
        text = text,
        fontSize = 24.sp
    )
}

@Composable
fun Subsubsection(text: String) {
    Box(modifier = Modifier.height(8.dp))
    Text(
        text = text,
        fontSize = 20.sp
    )
}

@Composable
fun Paragraph(text: String) {
    Box(modifier = Modifier.height(8.dp))
    Text(
        text = text,
        fontSize = 16.sp
    )
}

@Composable
fun Reference(text: String) {
    Box(modifier = Modifier.height(8.dp))
    Text(
        text = text,
        fontSize = 16.sp,
        fontStyle = FontStyle.Italic
    )
}
