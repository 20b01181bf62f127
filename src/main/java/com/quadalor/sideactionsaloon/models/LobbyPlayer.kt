/*
 * Holds one roster entry, with data-class behaviour written by hand. The constructor normalizes
 * profileId through canonicalProfileId and keeps the given text when that returns null. copy,
 * equals, hashCode and toString cover all six properties. copy passes the stored profileId back
 * through the constructor, so it is canonicalized again.
 */
package com.quadalor.sideactionsaloon.models

/** A roster entry. `profileId` is stored canonicalized when it can be, otherwise as given. */
class LobbyPlayer(
    val name: String,
    val handicapIndex: Double? = null,
    profileId: String,
    val joinedAt: Double,
    val foursomeIndex: Int? = null,
    /** Captain of their foursome. */
    val isCaptain: Boolean = false,
) {
    /**
     * equals and hashCode use this normalized value. Two ids written differently compare equal
     * when canonicalProfileId maps both to the same string.
     */
    val profileId: String = canonicalProfileId(profileId) ?: profileId

    fun copy(
        name: String = this.name,
        handicapIndex: Double? = this.handicapIndex,
        profileId: String = this.profileId,
        joinedAt: Double = this.joinedAt,
        foursomeIndex: Int? = this.foursomeIndex,
        isCaptain: Boolean = this.isCaptain,
    ): LobbyPlayer = LobbyPlayer(name, handicapIndex, profileId, joinedAt, foursomeIndex, isCaptain)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LobbyPlayer) return false
        return name == other.name && handicapIndex == other.handicapIndex &&
            profileId == other.profileId && joinedAt == other.joinedAt &&
            foursomeIndex == other.foursomeIndex && isCaptain == other.isCaptain
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + (handicapIndex?.hashCode() ?: 0)
        result = 31 * result + profileId.hashCode()
        result = 31 * result + joinedAt.hashCode()
        // A null foursomeIndex hashes the same as index 0, but equals still tells the two apart.
        result = 31 * result + (foursomeIndex ?: 0)
        result = 31 * result + isCaptain.hashCode()
        return result
    }

    override fun toString(): String =
        "LobbyPlayer(name=$name, handicapIndex=$handicapIndex, profileId=$profileId, " +
            "joinedAt=$joinedAt, foursomeIndex=$foursomeIndex, isCaptain=$isCaptain)"
}
