/*
 * Immutable form of GameChoice's three fields, visible only within its own source file.
 */
package com.quadalor.sideactionsaloon.ui.screens

import com.quadalor.sideactionsaloon.models.GameType

private data class ReadOnlyGameChoice(val type: GameType, val selected: Boolean, val stake: String)
