package com.quadalor.sideactionsaloon.models

import android.content.Context

enum class HowToVideo(
    val resName: String,
    val seconds: Int,
    val spokenSteps: String,
) {
    // howto_join_friends_game  MUST match the file dropped into res/raw/
    JoinFriendsGame(
        "howto_join_friends_game",
        32,
        "Silent video with captions. Get the app from golf-app.example, allow the install, tap Join a Game, and enter the code your friend sent.",
    );

    /** R.raw.<resName>, or null if no such raw resource exists. */
    fun rawResId(context: Context): Int? {
        // getIdentifier returns 0 when nothing matches. Because the lookup is by name at runtime,
        // a misnamed file shows up only as null here, not as a build error.
        val id = context.resources.getIdentifier(resName, "raw", context.packageName)
        return if (id != 0) id else null
    }
}
