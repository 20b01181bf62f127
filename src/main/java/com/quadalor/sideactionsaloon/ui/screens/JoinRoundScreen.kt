/*
 * Renders the join-a-round form: a title, the join steps, an optional how-to video button, a
 * six-character invite code field, and Join and Cancel buttons. The field's change handler keeps
 * the code to uppercase letters and digits, at most six. The Join button and the keyboard's Done
 * action pass the code to onJoined only once all six are entered. The field's focus state hides
 * the video button while typing, and the keyboard closing clears focus so the button returns. Back
 * and Cancel both call onCancel, and a chosen video opens HowToVideoPlayer after the form.
 */
package com.quadalor.sideactionsaloon.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadalor.sideactionsaloon.models.HowToVideo
import com.quadalor.sideactionsaloon.models.InviteCopy
import com.quadalor.sideactionsaloon.ui.theme.SaloonGold

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun JoinRoundScreen(
    onJoined: (String) -> Unit,
    onCancel: () -> Unit
) {
    // Holds the code after the change handler's cleanup, so it never has more than six characters.
    var inviteCode by remember { mutableStateOf("") }
    // Follows the field's focus through onFocusChanged and hides the video button while true.
    var isTypingCode by remember { mutableStateOf(false) }
    // Set by the watch button and cleared by the player's onDone; while it is non-null the player
    // is shown.
    var playingVideo by remember { mutableStateOf<HowToVideo?>(null) }
    val focusManager = LocalFocusManager.current
    val context = LocalContext.current
    // Resolved again only when the context changes; null hides the watch button and keeps the
    // player from showing.
    val videoRawId = remember(context) { HowToVideo.JoinFriendsGame.rawResId(context) }
    // Input is capped at six, so equality means complete: "AB12C" gives false, "AB12C3" gives
    // true.
    val canJoin = inviteCode.trim().length == 6

    // The system back action behaves the same as the Cancel button.
    BackHandler(onBack = onCancel)

    // Closing the keyboard leaves focus on the field, so isTypingCode would stay true and the
    // video button hidden; clearing focus here resets both, and the key re-runs the effect on
    // every change.
    val imeVisible = WindowInsets.isImeVisible
    LaunchedEffect(imeVisible) {
        if (!imeVisible) focusManager.clearFocus()
    }

    // Tapping outside the field clears focus, which also closes the keyboard. BoxWithConstraints
    // supplies maxHeight for the column below.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(Unit) { detectTapGestures(onTap = { focusManager.clearFocus() }) }
            .systemBarsPadding()
            .imePadding()
    ) {
        // The minimum height of maxHeight lets Arrangement.Center centre the form when it fits.
        // verticalScroll lets it scroll when imePadding leaves less room than the content needs.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .heightIn(min = maxHeight)
                .fillMaxWidth()
                .padding(32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = InviteCopy.JOIN_DOOR_LABEL,
                color = SaloonGold,
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Serif,
                textAlign = TextAlign.Center
            )

            Spacer(Modifier.height(16.dp))

            JoinSteps()

            // Hidden while the code field has focus, or when no video is available.
            AnimatedVisibility(
                visible = !isTypingCode && videoRawId != null
            ) {
                // One video object supplies the click target, the spoken label and the visible
                // duration, so they always agree.
                val video = HowToVideo.JoinFriendsGame
                TextButton(
                    onClick = { playingVideo = video },
                    modifier = Modifier
                        .padding(top = 8.dp)
                        .semantics {
                            // Gives screen readers the duration and the spoken steps, which the
                            // visible label leaves out.
                            contentDescription = "Watch how, ${video.seconds} seconds. ${video.spokenSteps}"
                        }
                ) {
                    Icon(
                        imageVector = Icons.Filled.PlayArrow,
                        contentDescription = null,  // collapsed into Button semantics above
                        tint = SaloonGold
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = "Watch how (${video.seconds} sec)",
                        color = SaloonGold,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = FontFamily.Serif
                    )
                }
            }

            Spacer(Modifier.height(32.dp))

            // Copies the ambient text style so only the size, weight, monospace family, spacing
            // and centring change.
            val codeStyle = LocalTextStyle.current.copy(
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 4.sp,
                textAlign = TextAlign.Center
            )
            // Each edit is cleaned in order: uppercase, then only letters and digits kept, then
            // the first six taken. Typing "ab-1 2c3x" becomes "AB-1 2C3X", then "AB12C3X", then
            // "AB12C3".
            OutlinedTextField(
                value = inviteCode,
                onValueChange = { new ->
                    inviteCode = new.uppercase().filter { it.isLetterOrDigit() }.take(6)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .onFocusChanged { isTypingCode = it.isFocused },
                textStyle = codeStyle,
                label = { Text("Invite Code") },
                placeholder = { Text("ABC123") },
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Characters,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(onDone = {
                    // Only joins on Done once the code is complete.
                    if (canJoin) onJoined(inviteCode.trim())
                }),
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    cursorColor = SaloonGold,
                    focusedBorderColor = SaloonGold,
                    focusedLabelColor = SaloonGold
                )
            )
            Spacer(Modifier.height(24.dp))
            // Disabled until canJoin, so onClick only runs with a complete six-character code.
            Button(
                onClick = { onJoined(inviteCode.trim()) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                enabled = canJoin,
                colors = ButtonDefaults.buttonColors(containerColor = SaloonGold)
            ) {
                Text(InviteCopy.JOIN_BUTTON_LABEL)
            }

            Spacer(Modifier.height(8.dp))

            TextButton(
                onClick = onCancel,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Cancel")
            }
        }
    }
    // Both checks are needed: playingVideo opens the player, and the non-null videoRawId gives the
    // player its resource id.
    if (playingVideo != null && videoRawId != null) {
        HowToVideoPlayer(resId = videoRawId, onDone = { playingVideo = null })
    }
}

// MARK: - Join Steps

@Composable
private fun JoinSteps() {
    // The faded colour marks a step as already done; only the first step uses it.
    val doneStepColor = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.55f)

    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Steps show in list order. Index 0 gets the faded colour and a check icon, and the rest
        // use full onBackground. An empty list shows nothing.
        InviteCopy.JOIN_STEPS.forEachIndexed { index, step ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                val textColor = if (index == 0) doneStepColor else MaterialTheme.colorScheme.onBackground
                Text(
                    text = step,
                    color = textColor,
                    fontSize = 17.sp,
                    fontFamily = FontFamily.Serif
                )
                // The check icon sits after the first step's text, 6 dp away, and has its own
                // "done" description for screen readers.
                if (index == 0) {
                    Spacer(Modifier.width(6.dp))
                    Icon(
                        imageVector = Icons.Filled.CheckCircle,
                        contentDescription = "done",
                        modifier = Modifier.size(18.dp),
                        tint = SaloonGold
                    )
                }
            }
        }
    }
}
