/*
 * Holds the labels shown on the join screens and builds invite messages. `message` and
 * `eventMessage` pass only a different noun and tap instruction to `invite`, which fills one
 * shared template.
 */
package com.quadalor.sideactionsaloon.models

// ========================================
// INVITE COPY — the "tell your friends" message.
// ========================================

object InviteCopy {
    /** iOS App Store URL. */
    const val APP_STORE_URL = "https://apps.apple.com/app/idYOUR_APP_ID"
    const val WEBSITE_URL = "https://golf-app.example"

    // Joiner-facing labels.
    const val JOIN_DOOR_LABEL = "Join a Game"
    const val EVENT_DOOR_LABEL = "Join an Event"
    const val JOIN_BUTTON_LABEL = "Join"
    val JOIN_STEPS = listOf(
        "1. Install the app",
        "2. Get the code from your host",
        "3. Enter it below",
    )

    fun message(code: String): String = invite("game", code, "tap \"Join a Game\"")

    // Event invites name the entry point on both platforms.
    fun eventMessage(code: String): String =
        invite("event", code, "tap \"Join a Game\" (on Android: \"Join an Event\")")

    private fun invite(what: String, code: String, tap: String): String {
        // A code entered as " abc12 " prints as ABC12.
        val c = code.trim().uppercase()
        // `trimMargin` strips everything up to each `|`, along with the blank first and last
        // lines, so the source indentation never appears in the message.
        return """
        |You're invited to my SideAction Saloon $what.
        |1. Install the app (or update it):
        |iPhone: $APP_STORE_URL
        |Android: $WEBSITE_URL
        |2. Your code: $c
        |3. Open the app, $tap, and enter the code.
    """.trimMargin()
    }
}
