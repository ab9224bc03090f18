/*
 * Shows a 48dp question-mark icon that starts the Help activity when tapped, building the intent
 * from the composition's Context.
 */
package com.brarotor.optimalsolarpaneltiltangle.ui

import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brarotor.optimalsolarpaneltiltangle.Help
import com.brarotor.optimalsolarpaneltiltangle.R

@Composable
fun HelpIcon() {
    val ctx = LocalContext.current
    Icon(
        painter = painterResource(id = R.drawable.baseline_question_mark_24),
        contentDescription = stringResource(id = R.string.help),
        modifier = Modifier.size(48.dp).clickable {
            // The explicit intent names the Help class directly, so no intent filter is involved
            // in resolving it.
            val intent = Intent(ctx, Help::class.java)
            ctx.startActivity(intent)
        },
        tint = Color.Unspecified,
    )
}
