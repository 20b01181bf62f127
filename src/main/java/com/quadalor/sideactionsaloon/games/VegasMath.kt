package com.quadalor.sideactionsaloon.games

/** Two-digit Vegas team number: each score is capped at 9 and the lower score
 *  takes the tens digit (5 & 9 → 59); [flipped] puts the higher score first (95). */
object VegasMath {
    fun teamNumber(s1: Int, s2: Int, flipped: Boolean): Int {
        // Capping at 9 keeps the number two digits: 11 & 4 → 49.
        val a = minOf(s1, 9)
        val b = minOf(s2, 9)
        val low = minOf(a, b)
        val high = maxOf(a, b)
        return if (flipped) high * 10 + low else low * 10 + high
    }
}
