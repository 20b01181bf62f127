package com.quadalor.sideactionsaloon.models

/**
 * Single source for the Yes/No live-sharing question and its choices.
 *
 * Default is live ON.
 */
object LiveSharingCopy {
    const val QUESTION = "Will friends join on their phones?"
    /**
     * Yes is listed first, ahead of No.
     */
    val CHOICES: List<Boolean> = listOf(true, false)

    /**
     * Preselects Yes, the first choice in the list.
     */
    const val DEFAULT_LIVE = true

    fun label(live: Boolean): String = if (live) "Yes, Get a Code" else "No, Just My Phone"

    fun caption(live: Boolean): String =
        if (live) "You'll get a code to text your friends."
        else "Only this phone keeps score — no join code."
}
