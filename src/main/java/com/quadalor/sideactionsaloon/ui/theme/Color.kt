package com.quadalor.sideactionsaloon.ui.theme

// The lower-case spellings some screens import: the same colours as SaloonGold and SaloonGreen
// (kept in their own file, as the JVM getters of both spellings share a name).
val saloonGold = SaloonGold
val saloonGreen = SaloonGreen
