/*
 * One hole's data; its handicap rating and display number default to the hole number.
 */
package com.quadalor.sideactionsaloon.models

data class HoleInfo(
    val number: Int,
    val par: Int,
    val yardage: Int = 0,
    val handicapRating: Int = number,
    val displayNumber: Int = number
)
