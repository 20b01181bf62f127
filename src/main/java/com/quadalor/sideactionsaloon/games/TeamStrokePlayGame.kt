/*
 * Scores two 2-player teams at scramble, Chapman or best-ball stroke play. results works out each
 * team's NET allowance once, then asks teamHoleNet for both sides on every hole, and only totals
 * holes where both sides have a score. From those per-hole numbers it builds each player's hole
 * cells, team totals, a finishing order, payouts and a headline. The lower total takes the whole
 * pot, split evenly between the winning team's members.
 */
package com.quadalor.sideactionsaloon.games

import com.quadalor.sideactionsaloon.models.GroupGameType
import com.quadalor.sideactionsaloon.models.Round
import com.quadalor.sideactionsaloon.models.ScoringMode
import kotlin.math.abs
import kotlin.math.roundToInt

// ── TeamStrokePlayGame ───────────────────────────────────────────────────────

// Team stroke-play formats, each with its own handicap rule:
//   • BEST_BALL — lowest team score counts; net gives each player 85% of his course handicap.
//   • SCRAMBLE  — team allowance = 35% low + 15% high.
//   • CHAPMAN   — team allowance = 60% low + 40% high.
// The pot is split among the winning team.
class TeamStrokePlayGame(
    override val gameType: GroupGameType,
    override val buyIn: Double,
    val team1: List<Int>,
    val team2: List<Int>,
) : GroupGame {
    init {
        require(gameType in listOf(GroupGameType.SCRAMBLE, GroupGameType.CHAPMAN, GroupGameType.BEST_BALL)) {
            "TeamStrokePlayGame only drives the 2v2 stroke-play formats"
        }
    }

    /** This team's stroke allowance vs par (NET), per its format's convention. */
    fun allowance(team: List<Int>, round: Round): Int {
        // Gross play, or a team that isn't exactly two players, gets no strokes. BEST_BALL also
        // falls to the else branch and gets 0, because its strokes are worked out per player in
        // teamHoleNet.
        if (round.scoringMode != ScoringMode.NET || team.size != 2) return 0
        // A missing handicap or an index past the lineup counts as 0. Sorting puts the lower
        // handicap first, e.g. 8 and 20 give Scramble 2.8 + 3.0 = 5.8, which rounds to 6, and
        // Chapman 4.8 + 8.0 = 12.8, which rounds to 13.
        val hcps = team.map { idx -> if (idx < round.players.size) (round.players[idx].courseHandicap ?: 0) else 0 }.sorted()
        val lo = hcps[0].toDouble()
        val hi = hcps[1].toDouble()
        return when (gameType) {
            GroupGameType.SCRAMBLE -> maxOf(0, (lo * 0.35 + hi * 0.15).roundToInt())
            GroupGameType.CHAPMAN -> maxOf(0, (lo * 0.60 + hi * 0.40).roundToInt())
            else -> 0
        }
    }

    /** A team's reported hole-net (null until every listed partner has a score). */
    private fun teamHoleNet(team: List<Int>, hole: Int, round: Round, teamAllowance: Int): Int? {
        val si = round.course.holes[hole - 1].handicapRating
        val net = round.scoringMode == ScoringMode.NET
        return if (gameType == GroupGameType.BEST_BALL) {
            // Best ball: the lowest team score counts — net reads each man's own 85%
            val nets = team.mapNotNull { idx ->
                if (idx >= round.players.size) return@mapNotNull null
                val g = round.score(hole, idx)
                // This non-local return leaves teamHoleNet itself, so one unscored partner makes
                // the whole team's hole null. Indexes past the lineup are only skipped.
                if (g <= 0) return null
                // 85% of the course handicap, rounded: 14 gives 11.9, then 12.
                // MatchPlayCore.sideStrokes turns that and the hole's stroke index into strokes
                // taken off this player's gross.
                val s = if (net) ((round.players[idx].courseHandicap ?: 0) * 0.85).roundToInt() else 0
                g - MatchPlayCore.sideStrokes(maxOf(0, s), si)
            }
            if (nets.isEmpty()) null else nets.min()
        } else {
            // Lowest gross score, less the team allowance strokes when playing NET
            val gross = team.mapNotNull { idx ->
                if (idx >= round.players.size) return@mapNotNull null
                val g = round.score(hole, idx)
                if (g <= 0) return null
                g
            }
            // Only the team's best gross is reduced, by the allowance strokes that sideStrokes
            // gives for this hole's stroke index.
            if (gross.isEmpty()) null else gross.min() - if (net) MatchPlayCore.sideStrokes(teamAllowance, si) else 0
        }
    }

    override fun results(round: Round): GroupGameResults {
        val n = round.players.size
        val holes = round.holeCount
        if (holes <= 0 || n == 0) return emptyResults()
        // Wrong-sized teams still get a full grid of placeholder cells, so the screen can render
        // with the error message as its headline.
        if (team1.size != 2 || team2.size != 2) {
            return GroupGameResults(
                List(n) { List(holes) { GroupHoleResult("-", false, false) } },
                List(n) { "—" },
                (0 until n).toList(),
                List(n) { 0.0 },
                "${gameType.rawValue} needs two 2-man teams",
            )
        }

        val a1 = allowance(team1, round)
        val a2 = allowance(team2, round)
        var t1 = 0
        var t2 = 0
        val h1 = mutableListOf<Int?>()
        val h2 = mutableListOf<Int?>()
        var holesFinished = 0

        // Every hole appends exactly one entry to h1 and h2, null when either side is incomplete,
        // so the entry at index h-1 always belongs to hole h.
        for (hole in 1..holes) {
            val n1 = teamHoleNet(team1, hole, round, a1)
            val n2 = teamHoleNet(team2, hole, round, a2)
            if (n1 != null && n2 != null) {
                t1 += n1
                t2 += n2
                holesFinished++
                h1.add(n1)
                h2.add(n2)
            } else {
                h1.add(null)
                h2.add(null)
            }
        }

        val holeResultsByPlayer = (0 until n).map { p ->
            val mine = if (team1.contains(p)) h1 else h2
            val theirs = if (team1.contains(p)) h2 else h1
            (0 until holes).map { h ->
                val a = mine[h]
                val b = theirs[h]
                if (a != null && b != null)
                    GroupHoleResult(a.toString(), (a < b), (a > b))
                else GroupHoleResult("-", false, false)
            }
        }
        val netSuffix = if (round.scoringMode == ScoringMode.NET) " net" else ""
        val totalsByPlayer = (0 until n).map { p ->
            val pts = if (team1.contains(p)) t1 else t2
            if (holesFinished > 0) "$pts$netSuffix" else "—"
        }
        val diff = t1 - t2
        // The lower total wins. A tie or no finished holes leaves payouts at all zeros, so the pot
        // pushes.
        val winningTeam = if (holesFinished == 0 || diff == 0) null else if (diff < 0) team1 else team2
        // The pot counts every player in the round, not just the four on teams. With a 10 buy-in
        // and 4 players, the pot is 40, each winner's share is 20, so each winner nets +10 and
        // everyone else -10.
        val potTotal = buyIn * n
        val payouts = DoubleArray(n)
        if (winningTeam != null) {
            val share = potTotal / winningTeam.size
            for (p in 0 until n) payouts[p] = if (winningTeam.contains(p)) share - buyIn else -buyIn
        }
        // The winners are listed first, then everyone else in lineup order.
        val order = if (winningTeam != null)
            winningTeam + (0 until n).filter { !winningTeam.contains(it) } else (0 until n).toList()
        val headline = when {
            holesFinished == 0 -> "No scores yet"
            winningTeam != null -> {
                // This reads e.g. "A & B by 3 ($20)". The dollar figure is one player's share,
                // truncated to whole dollars.
                val names = winningTeam.mapNotNull { idx ->
                    if (idx < n) round.players[idx].name else null
                }.joinToString(" & ")
                "$names by ${abs(diff)}" + (if (buyIn > 0) " ($${(potTotal / winningTeam.size).toInt()})" else "")
            }
            else -> "All square — pot pushes"
        }
        return GroupGameResults(holeResultsByPlayer, totalsByPlayer, order, payouts.toList(), headline)
    }
}
