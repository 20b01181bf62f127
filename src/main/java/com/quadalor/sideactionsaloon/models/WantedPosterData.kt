/*
 * Builds the text of a wanted poster from a RoundRecord: the winner, a reward or acquittal line,
 * losers with their losses, an alias and a footer. `from` computes every field in one call, and
 * the fixed alias list is the only state it keeps.
 */
package com.quadalor.sideactionsaloon.models

import java.text.DateFormat
import java.util.Date
import java.util.Locale

data class WantedPosterData(
    val winnerName: String,
    val alias: String,
    val rewardText: String,
    val victims: List<Pair<String, String>>,  // name → loss text
    val footer: String,
    val isAcquitted: Boolean
) {
    companion object {
        private val aliases = listOf(
            "The Bandit", "Quick Draw", "The Sandbagger", "Low Ball",
            "Dead Eye", "The Hustler", "Snake Eyes", "The Undertaker"
        )

        fun from(record: RoundRecord): WantedPosterData {
            val players = record.players
            // A round where nobody won or lost any money is acquitted, so it gets no reward amount
            // and no victims.
            val acquitted = players.all { it.netWinnings == 0.0 }

            // Highest winnings first; ties go to the lower total score, then to the earlier player
            val winner = players.withIndex()
                .minWithOrNull(Comparator { a, b ->
                    if (a.value.netWinnings == b.value.netWinnings) {
                        // Tie example: two players both at 12.50, with score sums 78 and 80,
                        // resolve to the 78 player, and equal sums fall back to list position.
                        val sumA = a.value.holeScores.sum()
                        val sumB = b.value.holeScores.sum()
                        if (sumA != sumB) sumA.compareTo(sumB) else a.index.compareTo(b.index)
                    } else {
                        -a.value.netWinnings.compareTo(b.value.netWinnings)
                    }
                })!!.value

            val reward = if (acquitted) "ACQUITTED — ALL PARTIES"
                else String.format(Locale.US, "REWARD: $%.2f", winner.netWinnings)

            // Only losers appear, with the most negative first, so −20 precedes −5. The sign is
            // flipped for formatting, giving "−$20.00".
            val victims = if (acquitted) emptyList()
                else players.filter { it.netWinnings < 0 }
                    .sortedBy { it.netWinnings }
                    .map { it.name to String.format(Locale.US, "−$%.2f", -it.netWinnings) }

            var djbHash = 5381L
            for (c in record.roundId) djbHash = (djbHash shl 5) + djbHash + c.code.toLong()
            // The hash can overflow to negative, but remainderUnsigned still gives an index from 0
            // to 7, so a roundId always maps to the same alias.
            val alias = aliases[java.lang.Long.remainderUnsigned(djbHash, aliases.size.toLong()).toInt()]

            val df = DateFormat.getDateInstance(DateFormat.LONG, Locale.US)
            // Date takes milliseconds since the epoch, so the multiplication by 1000 means
            // record.date is read as seconds.
            val dateStr = df.format(Date((record.date * 1000).toLong()))
            val footer = "${record.courseName} · ${record.gameNames.joinToString(", ")} · $dateStr"

            return WantedPosterData(winner.name, alias, reward, victims, footer, acquitted)
        }
    }
}
