/*
 * Maps each supported game name to a descriptor whose lambda builds a fresh game object with the
 * given stake and runs its calculateResults on the round. A second lambda inspects only the
 * GameState to say whether that game has anything to settle. Lookups go through a lowercase index
 * built once from the descriptor names.
 */
package com.quadalor.sideactionsaloon.games

/// A single table of contents — `isCore(name)` answers "do we compute this?".
/// Names are matched case-insensitively. `isKnownExcluded` checks against a
/// set that is currently empty.
object GameRegistry {

    /**
     * Descriptors whose predicate is { true } always report data. The others check whether their
     * own slice of GameState holds any entries. Banker also receives the round's banker state in
     * its constructor, not just the stake.
     */
    val core: List<GameDescriptor> = listOf(
        GameDescriptor("Skins",
            { r, d -> SkinsGame(d).calculateResults(r) },
            { true }),
        // Only computed with exactly 3 players; otherwise the result is empty.
        GameDescriptor("Nines",
            { r, d -> if (r.players.size != 3) emptyList()
                      else NinesGame(d).calculateResults(r) },
            { true }),
        GameDescriptor("Banker",
            { r, d -> BankerGame(d, r.gameState.banker).calculateResults(r) },
            { it.banker.holeBets.isNotEmpty() || it.banker.bankerOverride.isNotEmpty() }),
        GameDescriptor("Hammer",
            { r, d -> HammerGame(d).calculateResults(r) },
            { it.hammer.holeStates.isNotEmpty() || it.hammer.team1.isNotEmpty() }),
        GameDescriptor("Wolf Classic",
            { r, d -> WolfClassicGame(d).calculateResults(r) },
            { it.wolfClassicPartners.isNotEmpty() }),
        GameDescriptor("Wolf Scotch",
            { r, d -> WolfScotchGame(d).calculateResults(r) },
            { it.wolfScotchPartners.isNotEmpty() }),
        GameDescriptor("Greenies",
            { r, d -> GreeniesGame(d).calculateResults(r) },
            { it.greenies.isNotEmpty() }),
        GameDescriptor("Sandies",
            { r, d -> SandiesGame(d).calculateResults(r) },
            { it.sandies.isNotEmpty() }),
        GameDescriptor("Closest to Pin",
            { r, d -> ClosestToPinGame(d).calculateResults(r) },
            { it.closestToPin.isNotEmpty() }),
        GameDescriptor("Landmines",
            { r, d -> LandminesGame(d).calculateResults(r) },
            { true }),
        GameDescriptor("DOTS",
            { r, d -> DotsGame(d).calculateResults(r) },
            { it.dotsAchievements.isNotEmpty() }),
        GameDescriptor("Bingo Bango Bongo",
            { r, d -> BingoBangoBongoGame(d).calculateResults(r) },
            { true }),
        GameDescriptor("Chaos Card",
            { r, d -> ChaosCardGame(d).calculateResults(r) },
            { it.chaos.assignments.isNotEmpty() }),
        GameDescriptor("Nassau",
            { r, d -> NassauGame(d).calculateResults(r) },
            { true }),
        GameDescriptor("Sixes",
            { r, d -> SixesGame(d).calculateResults(r) },
            { true }),
        GameDescriptor("Match Play",
            { r, d -> MatchPlaySideGame(d).calculateResults(r) },
            { true }),
        // Needs at least 4 players; with fewer the result is empty.
        GameDescriptor("Vegas",
            { r, d -> if (r.players.size < 4) emptyList() else VegasGame(d).calculateResults(r) },
            { true })
    )

    /**
     * Each descriptor has a distinct name, so every lowercase key maps to exactly one descriptor.
     */
    private val byName: Map<String, GameDescriptor> =
        core.associateBy { it.name.lowercase() }

    /**
     * Entries must be stored in lowercase, because isKnownExcluded lowercases the query before the
     * membership test.
     */
    private val excluded: Set<String> = emptySet()

    /**
     * Only the whole name matches, ignoring case. "closest to pin" finds a descriptor, while
     * "Closest-to-Pin" or "Wolf" returns null.
     */
    fun descriptorFor(name: String): GameDescriptor? = byName[name.lowercase()]
    fun isCore(name: String): Boolean = descriptorFor(name) != null
    fun isKnownExcluded(name: String): Boolean = name.lowercase() in excluded
}
