/*
 * Shows a bundled video resource full-screen in a dialog, playing it in a platform VideoView with
 * a MediaController, and closes through onDone on a dismiss request, a Back press seen by the
 * controller, or the DONE button. The AndroidView factory builds a FrameLayout around the
 * VideoView and keeps the controller in the frame's tag. onRelease reads that tag and the
 * VideoView at child index 0 to hide the controller and stop playback. Playback and the controller
 * bar start only once the video is prepared.
 */
package com.quadalor.sideactionsaloon.ui.screens

import android.media.AudioManager
import android.net.Uri
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.VideoView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

@Composable
fun HowToVideoPlayer(resId: Int, onDone: () -> Unit) {
    // usePlatformDefaultWidth = false lets the dialog span the whole screen, and
    // decorFitsSystemWindows = false lets content draw under the system bars, which is why the
    // DONE button adds statusBarsPadding.
    Dialog(
        onDismissRequest = onDone,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        ),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            contentAlignment = Alignment.TopStart,
        ) {
            AndroidView(
                factory = { context ->
                    FrameLayout(context).also { frame ->
                        val videoView = VideoView(context)
                        // The VideoView must stay the frame's first child, because onRelease
                        // fetches it with getChildAt(0); wrap_content with centre gravity lets it
                        // size itself and leaves the Box's black background around it.
                        frame.addView(
                            videoView,
                            FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                Gravity.CENTER,
                            ),
                        )
                        // The controller consumes Back key events: the down event is swallowed and
                        // onDone runs only on the up event, so one press closes the player once.
                        val controller = object : MediaController(context) {
                            override fun dispatchKeyEvent(event: KeyEvent): Boolean {
                                if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                                    if (event.action == KeyEvent.ACTION_UP) onDone()
                                    return true
                                }
                                return super.dispatchKeyEvent(event)
                            }
                        }
                        // Anchoring to the frame places the controller bar over the video area.
                        controller.setAnchorView(frame)
                        videoView.setMediaController(controller)

                        // The package name plus the raw resource id form a URI that VideoView can
                        // open as an app resource.
                        val uri = Uri.parse(
                            "android.resource://${context.packageName}/${resId}"
                        )
                        videoView.setVideoURI(uri)
                        // With AUDIOFOCUS_NONE the player does not request audio focus, so other
                        // apps' audio is not interrupted.
                        videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
                        // start and show wait for preparation, because the media cannot play
                        // before it is loaded.
                        videoView.setOnPreparedListener {
                            videoView.start()
                            controller.show()
                        }

                        // Store on the FrameLayout so it's retrievable in onRelease
                        frame.tag = controller
                    }
                },
                modifier = Modifier.fillMaxSize(),
                onRelease = { frame ->
                    // Called when composable leaves composition — safe place to release native resources
                    val controller = frame.tag as MediaController
                    controller.hide()
                    val videoView = frame.getChildAt(0) as VideoView
                    videoView.setMediaController(null)
                    videoView.stopPlayback()
                },
            )

            // Declared after the AndroidView, so it is drawn on top of the video in the top-right
            // corner.
            TextButton(
                onClick = onDone,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .statusBarsPadding()
                    .padding(8.dp)
                    .background(Color.Black.copy(alpha = 0.55f), RoundedCornerShape(50)),
            ) {
                Text("DONE", color = Color.White)
            }
        }
    }
}
