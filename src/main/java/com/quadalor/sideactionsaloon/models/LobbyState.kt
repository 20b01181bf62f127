package com.quadalor.sideactionsaloon.models

import kotlin.math.ceil
import kotlin.math.min

/**
 * The lobby state machine and the group seating/dealing engine: pure
 * functions over the lobby value types. The creator is an ordinary player
 * who alone may call, remove players and edit the config.
 */
object LobbyState {

    const val EXPIRY_DAYS: Int = 30

    private val joinedAtOrder: Comparator<LobbyPlayer> =
        compareBy({ it.joinedAt })

    // Join time first, then name, so the order is total.
    internal val dealOrder: Comparator<LobbyPlayer> = Comparator { a, b ->
        val first = joinedAtOrder.compare(a, b)
        // Equal join times fall back to name, so the deal is reproducible.
        if (first != 0) first else compareValues(a.name, b.name)
    }

    fun minPlayers(flavor: LobbyFlavor): Int =
        if (flavor == LobbyFlavor.REGULAR) 2 else 5

    fun makeLobby(
        code: String,
        creatorUid: String,
        creatorEntitled: Boolean,
        config: LobbyConfig,
        creatorPlayer: LobbyPlayer,
        creatorPlayerUid: String,
        now: Double
    ): Lobby? {
        // An invalid config yields null rather than a lobby.
        if (validateConfig(config) != null) return null
        return Lobby(
            code = code,
            state = LobbyPhase.GATHERING,
            createdAt = now,
            creatorUid = creatorUid,
            creatorEntitled = creatorEntitled,
            config = config,
            roster = mapOf(creatorPlayerUid to creatorPlayer),
            nextLobbyCode = null,
        )
    }

    // ---- the phase transition -------------------------------------------

    /** The creator moves a gathering lobby to CALLED once enough players have joined. */
    fun call(lobby: Lobby, byUid: String): LobbyVerdict {
        if (byUid != lobby.creatorUid) return LobbyVerdict.Rejected(LobbyError.NOT_CREATOR)
        if (lobby.state != LobbyPhase.GATHERING) return LobbyVerdict.Rejected(LobbyError.WRONG_STATE)
        if (lobby.roster.size < minPlayers(lobby.config.flavor)) {
            return LobbyVerdict.Rejected(LobbyError.NOT_ENOUGH_PLAYERS)
        }
        return LobbyVerdict.Accepted(lobby.copy(state = LobbyPhase.CALLED))
    }

    // ---- gathering mutations --------------------------------------------

    fun join(lobby: Lobby, uid: String, player: LobbyPlayer): LobbyVerdict {
        if (lobby.state != LobbyPhase.GATHERING) return LobbyVerdict.Rejected(LobbyError.WRONG_STATE)
        if (lobby.roster[uid] != null) return LobbyVerdict.Rejected(LobbyError.ALREADY_JOINED)
        // Capacity is checked against the roster before adding, so the roster never exceeds
        // capacity through join.
        if (lobby.roster.size >= lobby.config.capacity) {
            return LobbyVerdict.Rejected(LobbyError.LOBBY_FULL)
        }
        // (the player carries its own foursomeIndex / isCaptain)
        return LobbyVerdict.Accepted(lobby.copy(roster = lobby.roster + (uid to player)))
    }

    fun leave(lobby: Lobby, uid: String): LobbyVerdict {
        if (lobby.state != LobbyPhase.GATHERING) return LobbyVerdict.Rejected(LobbyError.WRONG_STATE)
        // A uid not in the roster still gives Accepted with the roster unchanged.
        return LobbyVerdict.Accepted(lobby.copy(roster = lobby.roster - uid))
    }

    fun remove(lobby: Lobby, targetUid: String, byUid: String): LobbyVerdict {
        if (byUid != lobby.creatorUid) return LobbyVerdict.Rejected(LobbyError.NOT_CREATOR)
        // Removal inherits the GATHERING check from leave.
        return leave(lobby, targetUid)
    }

    /** Take the captain seat of a foursome; rejected if that foursome already has a captain. */
    fun claimCaptain(lobby: Lobby, uid: String, foursomeIndex: Int): LobbyVerdict {
        if (lobby.config.flavor != LobbyFlavor.OUTING) return LobbyVerdict.Rejected(LobbyError.INVALID_FOURSOME)
        if (lobby.state != LobbyPhase.GATHERING) return LobbyVerdict.Rejected(LobbyError.WRONG_STATE)
        if (foursomeIndex !in 0 until 4) return LobbyVerdict.Rejected(LobbyError.INVALID_FOURSOME)
        val me = lobby.roster[uid] ?: return LobbyVerdict.Rejected(LobbyError.NOT_IN_LOBBY)
        // This counts foursomes with any seated member, not just those with a captain.
        val claimed = lobby.roster.values.mapNotNull { it.foursomeIndex }.toSet()
        // A new foursome may open only if every claimed foursome plus this one could still hold
        // two players. For example, 5 players with 2 foursomes in use gives (2 + 1) * 2 = 6 > 5,
        // so the claim is rejected.
        if (foursomeIndex !in claimed && (claimed.size + 1) * 2 > lobby.roster.size) {
            return LobbyVerdict.Rejected(LobbyError.INVALID_FOURSOME) // each foursome needs at least two players
        }
        val occupants = lobby.roster.values.count { it.foursomeIndex == foursomeIndex }
        // A member already seated here may become captain even when the foursome holds 4.
        val alreadySeated = me.foursomeIndex == foursomeIndex
        if (occupants >= 4 && !alreadySeated) return LobbyVerdict.Rejected(LobbyError.SEAT_TAKEN)
        if (lobby.roster.values.any { it.isCaptain && it.foursomeIndex == foursomeIndex }) {
            return LobbyVerdict.Rejected(LobbyError.SEAT_TAKEN)
        }
        val player = lobby.roster.getValue(uid).copy(foursomeIndex = foursomeIndex, isCaptain = true)
        return LobbyVerdict.Accepted(lobby.copy(roster = lobby.roster + (uid to player)))
    }

    /** Slot (never as captain) into a foursome with room. */
    fun slot(lobby: Lobby, uid: String, foursomeIndex: Int): LobbyVerdict {
        if (lobby.config.flavor != LobbyFlavor.OUTING) return LobbyVerdict.Rejected(LobbyError.INVALID_FOURSOME)
        if (lobby.state != LobbyPhase.GATHERING) return LobbyVerdict.Rejected(LobbyError.WRONG_STATE)
        if (foursomeIndex !in 0 until 4) return LobbyVerdict.Rejected(LobbyError.INVALID_FOURSOME)
        if (lobby.roster[uid] == null) return LobbyVerdict.Rejected(LobbyError.NOT_IN_LOBBY)
        val occupants = lobby.roster.values.count { it.foursomeIndex == foursomeIndex }
        // The count includes the caller if they already sit here, so re-slotting into one's own
        // full foursome is rejected.
        if (occupants >= 4) return LobbyVerdict.Rejected(LobbyError.SEAT_TAKEN)
        // Slotting always clears isCaptain, even within the same foursome.
        val player = lobby.roster.getValue(uid).copy(foursomeIndex = foursomeIndex, isCaptain = false)
        return LobbyVerdict.Accepted(lobby.copy(roster = lobby.roster + (uid to player)))
    }

    // ---- the seating/dealing engine ---------------------------------------
    //
    // Target sizes are balanced; each claimed foursome keeps its members
    // (trimming the latest-joined non-captains if oversized), pooled players
    // fill groups up to their targets in deal order, any rest goes to the
    // smallest group with room (or a new group), and singleton groups take a
    // player from the largest group with more than two. Captains are never
    // moved.

    /**
     * Balanced group sizes: at least one group per claimed foursome, otherwise
     * about one group per four players, capped at half the players; each size
     * is at most 4.
     */
    internal fun dealTargets(total: Int, claimedCount: Int): List<Int> {
        // Worked sizes: 10 players, nothing claimed gives 3 groups of [4, 3, 3]. 3 players gives
        // one group of 3, because the cap is 3 / 2 = 1. 5 players with 3 claimed foursomes is
        // raised back to 3 groups, giving [2, 2, 1].
        val natural = ceil(total / 4.0).toInt()
        val cap = maxOf(1, total / 2)
        // The claimed count wins over the cap, so every claimed foursome gets a target. If total
        // and claimedCount are both zero, count is zero and the division below throws.
        val count = minOf(maxOf(claimedCount, natural), cap).coerceAtLeast(claimedCount)
        val base = total / count
        val extra = total % count
        // Larger targets come first, so the earliest groups get the extra players.
        return (0 until count).map { min(base + (if (it < extra) 1 else 0), 4) }
    }

    fun deal(lobby: Lobby): List<List<LobbyPlayer>> {
        val roster = lobby.roster.values.sortedWith(dealOrder)
        // Returning early keeps dealTargets from seeing zero players.
        if (roster.isEmpty()) return emptyList()
        // Seated players grouped by foursome; unseated players go to the pool.
        val claimed = linkedMapOf<Int, MutableList<LobbyPlayer>>()
        val unclaimed = mutableListOf<LobbyPlayer>()
        for (p in roster) {
            val f = p.foursomeIndex
            if (f != null) claimed.getOrPut(f) { mutableListOf() }.add(p) else unclaimed.add(p)
        }
        val targets = dealTargets(roster.size, claimed.size)
        // Claimed foursomes are ordered by their earliest member in deal order, not by
        // foursomeIndex. Targets are then matched by position.
        val groups = claimed.values.map { it.toMutableList() }.toMutableList()
        while (groups.size < targets.size) groups.add(mutableListOf())
        val overflow = mutableListOf<LobbyPlayer>()
        for (g in groups.indices) {
            while (groups[g].size > targets[g]) {
                // A group made only of captains stops trimming and may stay above its target.
                val i = lastJoinedNonCaptainIndex(groups[g]) ?: break
                overflow.add(groups[g].removeAt(i))
            }
        }
        // Trimmed and unseated players are merged and re-sorted, so they fill groups in join
        // order.
        val pool = (overflow + unclaimed).sortedWith(dealOrder).toMutableList()
        var cursor = 0
        for (g in groups.indices) while (groups[g].size < targets[g] && cursor < pool.size) {
            groups[g].add(pool[cursor]); cursor++
        }
        while (cursor < pool.size) {
            val target = groups.indices
                .filter { groups[it].size < 4 }
                .minByOrNull { groups[it].size }
            if (target != null) groups[target].add(pool[cursor])
            else groups.add(mutableListOf(pool[cursor]))
            cursor++
        }
        // Each move shrinks a donor that has more than two players, so the donor keeps at least
        // two and the loop ends. It stops at the first singleton that has no donor, even if other
        // singletons remain.
        while (true) {
            val single = groups.indexOfFirst { it.size == 1 }
            if (single < 0 || groups.size <= 1) break
            val donor = groups.indices
                .filter { it != single && groups[it].size > 2 }
                .maxByOrNull { groups[it].size }
            val donorIndex = donor ?: break
            val i = lastJoinedNonCaptainIndex(groups[donorIndex]) ?: break
            groups[single].add(groups[donorIndex].removeAt(i))
        }
        return groups.map { it.toList() }
    }

    /** Index of the latest-joined non-captain, or null if all are captains. */
    private fun lastJoinedNonCaptainIndex(group: List<LobbyPlayer>): Int? =
        group.indices
            .filter { !group[it].isCaptain }
            .maxByOrNull { group[it].joinedAt }

    // ---- config guard + edit ------------------------------------------------

    fun validateConfig(cfg: LobbyConfig): LobbyError? {
        when (cfg.flavor) {
            LobbyFlavor.REGULAR -> if (cfg.capacity !in 2..4) return LobbyError.INVALID_CONFIG
            LobbyFlavor.OUTING -> if (cfg.capacity !in 5..16) return LobbyError.INVALID_CONFIG
        }
        // Every selected game needs a matching stake entry.
        if (cfg.selectedGames.isEmpty() || cfg.selectedGames.size != cfg.gameStakes.size) return LobbyError.INVALID_CONFIG
        // Games are checked against one group's size: capacity 12 checks 4, capacity 3 checks 3.
        val group = min(cfg.capacity, 4)
        for (g in cfg.selectedGames) if (group !in g.minPlayers..g.maxPlayers) return LobbyError.INVALID_CONFIG
        return null
    }

    fun editConfig(lobby: Lobby, newConfig: LobbyConfig, byUid: String): LobbyVerdict {
        if (byUid != lobby.creatorUid) return LobbyVerdict.Rejected(LobbyError.NOT_CREATOR)
        if (lobby.state != LobbyPhase.GATHERING) return LobbyVerdict.Rejected(LobbyError.WRONG_STATE)
        validateConfig(newConfig)?.let { return LobbyVerdict.Rejected(it) }
        return LobbyVerdict.Accepted(lobby.copy(config = newConfig))
    }

    // ---- TTL / lifecycle ---------------------------------------------------

    fun isExpired(lobby: Lobby, now: Double): Boolean =
        now - lobby.createdAt > EXPIRY_DAYS.toDouble() * 86_400.0

    /** Run It Back: fresh code, same roster with seats and captaincies cleared; nothing handed off. */
    fun runItBack(lobby: Lobby, newCode: String, now: Double): Lobby =
        Lobby(
            code = newCode,
            state = LobbyPhase.GATHERING,
            createdAt = now,
            creatorUid = lobby.creatorUid,
            creatorEntitled = lobby.creatorEntitled,
            config = lobby.config,
            roster = lobby.roster.mapValues { it.value.copy(foursomeIndex = null, isCaptain = false) },
            nextLobbyCode = null,
        )

    // ---- entitlement-gated staging -----------------------------------------

    /** Premium staging is allowed if the viewer OR the lobby's creator is entitled. */
    fun allowsPremiumStaging(own: Boolean, creatorEntitled: Boolean): Boolean = own || creatorEntitled
}
