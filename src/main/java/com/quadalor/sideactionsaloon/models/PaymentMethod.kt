/*
 * Gives each supported payment method a raw string, a display name, an example handle format and
 * whether its deep link can prefill the amount; fromRaw maps raw strings back to methods.
 */
package com.quadalor.sideactionsaloon.models

enum class PaymentMethod(val rawValue: String) {
    VENMO("venmo"),
    PAYPAL("paypal"),
    CASH_APP("cashApp"),
    ZELLE("zelle"),
    CASH_OR_NONE("cashOrNone");

    val displayName: String
        get() = when (this) {
            VENMO -> "Venmo"
            PAYPAL -> "PayPal"
            CASH_APP -> "Cash App"
            ZELLE -> "Zelle"
            CASH_OR_NONE -> "Cash / Settle in person"
        }

    /** Example handle format. */
    val handleHint: String
        get() = when (this) {
            VENMO -> "@username"
            PAYPAL -> "paypal.me/<your slug>"
            CASH_APP -> "\$cashtag"
            ZELLE -> "phone or email"
            CASH_OR_NONE -> "no handle needed"
        }

    /**
     * Whether a deep-link URL can prefill the amount.
     */
    val supportsAmountPrefill: Boolean
        get() = when (this) {
            VENMO, PAYPAL, CASH_APP -> true
            ZELLE, CASH_OR_NONE -> false
        }

    companion object {
        /**
         * Null or any unmatched string, even one differing only in case, yields CASH_OR_NONE
         * instead of failing.
         */
        fun fromRaw(raw: String?): PaymentMethod =
            entries.firstOrNull { it.rawValue == raw } ?: CASH_OR_NONE
    }
}
