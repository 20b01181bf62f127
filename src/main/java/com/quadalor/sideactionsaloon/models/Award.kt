package com.quadalor.sideactionsaloon.models

/** One Saloon Award of [RoundAwards]: who won it and why. */
data class Award(
    val id: String,
    val title: String,
    val tone: Tone,
    val winnerName: String,
    val detail: String,
) {
    enum class Tone { BEST, WORST, FUN }
}
