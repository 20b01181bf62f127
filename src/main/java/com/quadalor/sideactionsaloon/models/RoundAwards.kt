package com.quadalor.sideactionsaloon.models

import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.max

/**
 * Saloon Awards — a small, fixed set of fun, deterministic awards computed
 * purely from finished [Round]s. Each [Rule] is a pure function over
 * hole-by-hole gross/net/par.
 *
 * Every award is transparent — the award detail shows the exact numbers that
 * earned it — and reads only the stored gross/net/par in the round.
 */
object RoundAwards {

    /**
     * Compute the awards for a single round.
     */
    fun awards(round: Round): List<Award> = awards(listOf(round))

    /**
     * Compute the awards over the entries of all given rounds. Returns an award
     * for every rule that had a winner; rules that can't resolve (no entrant
     * met the bar) simply don't emit — no noise.
     */
    fun awards(rounds: List<Round>): List<Award> {
        // A player appears once per round, so across several rounds the same name can compete
        // against itself.
        val entries = rounds.flatMap { entries(it) }
        if (entries.isEmpty()) return emptyList()
        return rules.mapNotNull { rule ->
            val verdict = rule.compute(entries) ?: return@mapNotNull null
            Award(
                id = rule.id,
                title = rule.title,
                tone = rule.tone,
                winnerName = verdict.winner.name,
                detail = verdict.detail,
            )
        }
    }

    // ─────────────────────────── rules ───────────────────────────

    /** One award rule: its id, title, tone and how it picks a winner. */
    private data class Rule(
        val id: String,
        val title: String,
        val tone: Award.Tone,
        val compute: (List<Entry>) -> Verdict?,
    )

    /** The eight rules, in display order. */
    private val rules: List<Rule> = listOf(
        // 1. Top Gun — lowest net total. The only literal scoreboard rule.
        Rule("low-net", "Top Gun", Award.Tone.BEST) { entries ->
            pick(entries.map { it to it.netTotal }, largerWins = false) { _, net -> "$net net — the champ" }
        },

        // 2. Hot Hand — most birdies or better (gross under par on a hole).
        Rule("hot-hand", "Hot Hand", Award.Tone.BEST) { entries ->
            pick(
                entries.map { e -> e to e.holes.count { it.gross < it.par } }
                    .filter { it.second >= 1 },
            ) { _, n -> if (n == 1) "1 birdie" else "$n birdies" }
        },

        // 3. Steady Eddie — most pars, pure consistency award.
        Rule("steady-eddie", "Steady Eddie", Award.Tone.BEST) { entries ->
            pick(
                entries.map { e -> e to e.holes.count { it.gross == it.par } }
                    .filter { it.second >= 1 },
            ) { _, n -> "$n pars" }
        },

        // 4. Nine of the Day — the better half by net total-to-par.
        //    Requires a complete 18 hole-by-hole.
        Rule("nine-of-day", "Nine of the Day", Award.Tone.BEST) { entries ->
            val halves = entries.filter { it.isFull18 }.flatMap { e ->
                listOf(
                    Triple(e, e.holes.filter { it.hole <= 9 }.diff(), "front"),
                    Triple(e, e.holes.filter { it.hole > 9 }.diff(), "back"),
                )
            }
            // Each full-18 entry adds a front and a back half. A player whose halves tie lists the
            // front first, and maxByOrNull keeps the first maximum, so the front wins.
            val best = halves.minByOrNull { it.second } ?: return@Rule null
            // Among halves that tie, the player with the higher net total
            // (the underdog) takes the nine.
            val winner = halves
                .filter { it.second == best.second }
                .let { tied ->
                    underdogByNetTotalOnly(tied) { it.first.netTotal }
                }
                ?: return@Rule null
            // A negative to-par shows as "under", e.g. −3 gives "3 under".
            val toPar = winner.second
            val par = when {
                toPar == 0 -> "level par"
                toPar < 0 -> "${-toPar} under"
                else -> "$toPar over"
            }
            Verdict(winner.first, "${winner.third} nine, $par")
        },

        // 5. The Anchor — worst single hole (max gross − par), ties to the
        //    entrant with the highest net total on the round.
        Rule("the-anchor", "The Anchor", Award.Tone.WORST) { entries ->
            val worsts = entries.mapNotNull { e ->
                val hole = e.holes.maxByOrNull { it.gross - it.par } ?: return@mapNotNull null
                // maxByOrNull returns the first hole with the largest overage. A round with no
                // over-par hole is dropped.
                if (hole.gross - hole.par < 1) return@mapNotNull null // no over-par hole
                Triple(e, hole.gross - hole.par, hole.hole)
            }
            val worst = worsts.maxByOrNull { it.second } ?: return@Rule null
            val winner = worsts
                .filter { it.second == worst.second }
                .let { tied -> underdogByNetTotalOnly(tied) { it.first.netTotal } }
                ?: return@Rule null
            // The hole number is the first hole that reached the entrant's worst overage.
            Verdict(winner.first, "+${winner.second} on hole ${winner.third}")
        },

        // 6. Snowman Alert — most double-bogeys-or-worse (gross − par ≥ 2).
        Rule("snowman", "Snowman Alert", Award.Tone.WORST) { entries ->
            pick(
                entries.map { e -> e to e.holes.count { it.gross - it.par >= 2 } }
                    .filter { it.second >= 2 },
            ) { _, n -> "$n doubles or worse" }
        },

        // 7. Rough Stretch — the worst three consecutive holes by strokes over
        //    par (gross − par), ties to the entrant with the highest net total.
        Rule("rough-stretch", "Rough Stretch", Award.Tone.WORST) { entries ->
            val stretches = entries.mapNotNull { e ->
                val holes = e.holes
                if (holes.size < 3) return@mapNotNull null
                var bestSum: Int? = null
                var bestStart = 0
                // sliding windows of 3 holes; only consecutive hole numbers count
                for (start in 0..(holes.size - 3)) {
                    val win = holes.subList(start, start + 3)
                    // Scored holes are ascending and distinct, so a gap of exactly 2 means three
                    // consecutive holes; a window like 3, 4, 6 is skipped because an unscored hole
                    // breaks the run.
                    if (win.last().hole - win.first().hole != 2) continue // not consecutive
                    val sum = win.sumOf { it.gross - it.par }
                    // Strict greater-than keeps the earliest window when two windows have the same
                    // sum, so the reported start hole is the first worst run.
                    if (bestSum == null || sum > bestSum) {
                        bestSum = sum
                        bestStart = start
                    }
                }
                val sum = bestSum ?: return@mapNotNull null
                // A worst run at level par or better, such as +1, −1, 0 summing to 0, does not
                // qualify.
                if (sum < 1) return@mapNotNull null // need a genuinely over-par run
                Triple(e, sum, holes[bestStart].hole)
            }
            val worst = stretches.maxByOrNull { it.second } ?: return@Rule null
            val winner = stretches
                .filter { it.second == worst.second }
                .let { tied -> underdogByNetTotalOnly(tied) { it.first.netTotal } }
                ?: return@Rule null
            // The end hole is start + 2, which holds only because the window passed the
            // consecutive check.
            Verdict(winner.first, "+${winner.second} across holes ${winner.third}–${winner.third + 2}")
        },

        // 8. Comeback Kid — most strokes (net to par) better on the back than
        //    the front (needs a full 18).
        Rule("comeback-kid", "Comeback Kid", Award.Tone.FUN) { entries ->
            pick(
                entries.filter { it.isFull18 }.mapNotNull { e ->
                    val front = e.holes.filter { it.hole <= 9 }.overPar()
                    val back = e.holes.filter { it.hole > 9 }.overPar()
                    // Net to par on each half, e.g. front +6 and back +2 gives 4. Under 2 strokes
                    // better does not qualify.
                    val improvement = front - back
                    if (improvement >= 2) e to improvement else null
                },
            ) { _, n -> "$n strokes better on the back" }
        },
    )

    // ───────────────────────── internals ─────────────────────────

    /** A player's per-round scoring picture, gross-first, net kept for ties. */
    private data class Entry(
        val name: String,
        val netTotal: Int,
        val holes: List<HoleLine>,
        val isFull18: Boolean,
        /** Stable roster order — last deterministic tiebreaker. */
        val order: Int,
    )

    private data class HoleLine(val hole: Int, val par: Int, val gross: Int, val net: Int)

    /** A rule's resolved verdict — who won and the exact numbers behind it. */
    private data class Verdict(val winner: Entry, val detail: String)

    /**
     * Picks the candidate with the best value (the largest, or the smallest
     * when [largerWins] is false). Ties go to the player with the higher net
     * total for the round, then roster order.
     */
    private fun pick(
        candidates: List<Pair<Entry, Int>>,
        /** true for "more is better", false for "less is better". */
        largerWins: Boolean = true,
        detail: (Entry, Int) -> String,
    ): Verdict? {
        // An empty candidate list returns null, so that rule emits no award.
        val bestPrimary = (if (largerWins) candidates.maxOfOrNull { it.second } else candidates.minOfOrNull { it.second })
            ?: return null
        val winner = candidates
            .filter { it.second == bestPrimary }
            .sortedWith(compareByDescending<Pair<Entry, Int>> { it.first.netTotal }.thenBy { it.first.order })
            .firstOrNull()
            ?: return null
        return Verdict(winner.first, detail(winner.first, winner.second))
    }

    /**
     * Among tied candidates, returns the one with the highest net total (the
     * player furthest behind); the first such one when that ties too. Null
     * when [tied] is empty.
     */
    private fun <T> underdogByNetTotalOnly(
        tied: List<T>,
        netTotal: (T) -> Int,
    ): T? = tied.maxByOrNull(netTotal)

    /**
     * Both helpers sum net − par. diff feeds the nine halves and overPar feeds the comeback
     * comparison.
     */
    private fun List<HoleLine>.diff(): Int = sumOf { it.net - it.par }
    private fun List<HoleLine>.overPar(): Int = sumOf { it.net - it.par }

    private fun entries(round: Round): List<Entry> {
        val scored = (1..round.holeCount).filter { round.holeIsScored(it) }
        // A round with fewer than 9 scored holes contributes no entries, so awarding it on its own
        // returns an empty list.
        if (scored.size < 9) return emptyList() // not enough played to award anything honestly

        return round.players.indices.map { p ->
            val holes = scored.map { h ->
                HoleLine(
                    hole = h,
                    par = round.par(h),
                    gross = round.score(h, p),
                    net = round.netScore(h, p),
                )
            }
            Entry(
                name = round.players[p].name,
                netTotal = holes.sumOf { it.net },
                holes = holes,
                isFull18 = scored.size == 18 && round.holeCount == 18,
                order = p,
            )
        }
    }

    /** Each player's strokes over par on the holes they scored, keyed by player name. */
    fun strokesOverParByPlayerName(round: Round): Map<String, Int> {
        // The insertion-ordered map keeps roster order. A repeated player name overwrites the
        // earlier player's total.
        val result = linkedMapOf<String, Int>()
        for (p in round.players.indices) {
            val name = round.players[p].name
            // A score of zero or less counts as not played for this player. That check is separate
            // from holeIsScored used for the awards.
            result[name] = (1..round.holeCount)
                .filter { hole -> round.score(hole, p) > 0 }
                .sumOf { hole -> round.score(hole, p) - round.par(hole) }
        }
        return result
    }

    // ───────────────────────── money awards ─────────────────────────

    /**
     * The two money trophies, computed from per-player net winnings, strokes
     * over par and press counts:
     *   - THE BANDIT — the player who won the most $ relative to how many strokes
     *     they shot over par.
     *   - PRESS MACHINE — the player who fired the most presses.
     *
     * Emits nothing for a trophy with no qualifying winner.
     */
    fun moneyAwards(
        netByPlayerName: Map<String, Double>,
        strokesOverParByPlayerName: Map<String, Int>,
        pressCountsByPlayerName: Map<String, Int> = emptyMap(),
    ): List<Award> {
        val out = mutableListOf<Award>()

        // THE BANDIT — most $ won per stroke over par: net money ÷
        // max(1, strokes over par). Only a player who actually won money
        // qualifies. Tie → player name order.
        val banditPlayer = netByPlayerName
            .filter { it.value > 0.0 }
            .entries
            .sortedWith(
                compareByDescending<Map.Entry<String, Double>> {
                    val over = strokesOverParByPlayerName[it.key] ?: 0
                    // Strokes over par at or below zero divide by 1, e.g. $30 at +15 scores 2.0
                    // and $10 at −2 scores 10.0. A missing name counts as 0.
                    it.value / max(1, over)
                }.thenBy { it.key },
            )
            .firstOrNull()
        if (banditPlayer != null) {
            val over = strokesOverParByPlayerName[banditPlayer.key] ?: 0
            // A negative count already carries its minus sign, so only zero and positive values
            // get a "+".
            val overLabel = if (over >= 0) "+$over" else "$over"
            // wholeDollars rounds half to even, so $2.50 shows as "$2" and $3.50 as "$4".
            out += Award(
                id = "the-bandit",
                title = "The Bandit",
                tone = Award.Tone.FUN,
                winnerName = banditPlayer.key,
                detail = "$${wholeDollars(banditPlayer.value)} up playing $overLabel golf",
            )
        }

        // PRESS MACHINE — most presses fired. No press ever fired → no trophy.
        val pressMachinePlayer = pressCountsByPlayerName.entries
            .filter { it.value >= 1 }
            .sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }.thenBy { it.key })
            .firstOrNull()
        // Equal press counts go to the name that sorts first.
        if (pressMachinePlayer != null) {
            out += Award(
                id = "press-machine",
                title = "Press Machine",
                tone = Award.Tone.FUN,
                winnerName = pressMachinePlayer.key,
                detail = if (pressMachinePlayer.value == 1) "1 press fired" else "${pressMachinePlayer.value} presses fired",
            )
        }
        return out
    }

    /** Whole currency units for award copy, rounded HALF_EVEN (banker's). */
    private fun wholeDollars(value: Double): String =
        BigDecimal(value).setScale(0, RoundingMode.HALF_EVEN).toPlainString()
}
