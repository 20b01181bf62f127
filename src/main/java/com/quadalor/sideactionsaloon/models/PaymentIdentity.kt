package com.quadalor.sideactionsaloon.models

/** A saved payment identity (method + handle/slug). */
data class PaymentIdentity(
    val method: PaymentMethod,
    val handle: String
)
