@file:JvmName("CourseFactoryKt")

package com.quadalor.sideactionsaloon.models

import java.security.SecureRandom

fun generateRoundInviteCode(): String {
    // The 31 symbols leave out I, L, O, 0 and 1. Six picks give 31^6 = 887,503,681 possible codes.
    val alphabet = "ABCDEFGHJKMNPQRSTUVWXYZ23456789"
    val random = SecureRandom()
    return (0 until 6)
        .map { alphabet[random.nextInt(alphabet.length)] }
        .joinToString("")
}
