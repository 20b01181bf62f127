/*
 * Pairs a game type with a mutable selected flag and stake text; equality compares all three
 * fields.
 */
package com.quadalor.sideactionsaloon.ui.screens

import com.quadalor.sideactionsaloon.models.GameType

data class GameChoice(val type: GameType, var selected: Boolean, var stake: String)
