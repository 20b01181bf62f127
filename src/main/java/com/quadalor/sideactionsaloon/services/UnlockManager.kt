/*
 * Tracks paid access for a Compose UI by driving the Play Billing client. connect() sets up the
 * client, then loads product details (shown prices, plus the ProductDetails needed to open
 * checkout) and re-checks the subscription. A purchase goes from launchPurchase through
 * launchBillingFlow to the purchases listener, which passes each update to handlePurchase. A round
 * pass opens a two-hour window whose end time is saved in SharedPreferences and then consumed; the
 * yearly subscription sets a flag and is acknowledged. Each public state property is Compose
 * mutable state, so the UI recomposes when it changes.
 */
package com.quadalor.sideactionsaloon.services

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

/**
 * Monetization / unlock state, backed by the Play Billing client.
 *
 *   • [ROUND_PASS]      one-time — 2-hour full unlock window.
 *   • [UNLIMITED_YEARLY] yearly subscription — unlimited access.
 *
 * [hasFullAccess] is true when either is active.
 */
class UnlockManager(context: Context) {

    private val appContext = context.applicationContext
    private val prefs: SharedPreferences =
        appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Receives every purchase update; the purchase list may be null even on OK. A user cancel
     * leaves errorMessage unchanged. isPurchasing is cleared in every branch.
     */
    private val purchasesListener = PurchasesUpdatedListener { result, purchases ->
        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> purchases?.forEach { handlePurchase(it) }
            BillingClient.BillingResponseCode.USER_CANCELED -> { /* silent */ }
            else -> errorMessage = "Purchase failed (${result.responseCode})."
        }
        isPurchasing = false
    }

    /**
     * Pending one-time purchases are enabled. They still reach handlePurchase but are skipped
     * until their state becomes PURCHASED.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(appContext)
        .setListener(purchasesListener)
        .enablePendingPurchases(
            PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
        )
        .build()

    var isPurchasing: Boolean by mutableStateOf(false)
        private set
    var errorMessage: String? by mutableStateOf(null)
    var hasActiveSubscription: Boolean by mutableStateOf(false)
        private set
    /**
     * Read once at construction, where a missing key (0) becomes null. An expired stored time
     * stays non-null; roundWindowActive and unlockTimeRemainingText compare it against the clock.
     */
    var unlockExpiresAtMs: Long? by mutableStateOf(
        prefs.getLong(KEY_EXPIRY, 0L).takeIf { it > 0L }
    )
        private set
    var billingReady: Boolean by mutableStateOf(false)
        private set
    var roundPassPrice: String? by mutableStateOf(null)
        private set
    var unlimitedPrice: String? by mutableStateOf(null)
        private set

    /** Demo bypass; always off, so the real Play gate applies. */
    val demoMode: Boolean get() = false

    // ── Derived entitlement ──

    /** True while the current 2-hour round unlock window is still running. */
    val roundWindowActive: Boolean
        get() = ((unlockExpiresAtMs ?: 0L) > System.currentTimeMillis())

    /** True if you may enter/rejoin any round (Round Pass window OR subscription). */
    val hasFullAccess: Boolean
        get() = demoMode || hasActiveSubscription || roundWindowActive

    /** "M:SS" remaining on the round unlock window, or null if not active. */
    val unlockTimeRemainingText: String?
        get() {
            val end = unlockExpiresAtMs ?: return null
            // Whole seconds, with minutes not capped at 59: 5,415,000 ms left gives 5415 s and
            // then "90:15".
            val remaining = ((end - System.currentTimeMillis()) / 1000L).toInt()
            if (remaining <= 0) return null
            return String.format("%d:%02d", remaining / 60, remaining % 60)
        }

    /** Connect to Play billing, fetch products, and restore subscriptions. */
    fun connect() {
        // An already-connected client skips setup and goes straight to the queries.
        if (billingClient.isReady) {
            queryProducts()
            restorePurchases()
            return
        }
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                // Products and purchases are queried only after an OK setup result; any other
                // result leaves the store without details.
                billingReady = result.responseCode == BillingClient.BillingResponseCode.OK
                if (billingReady) {
                    queryProducts()
                    restorePurchases()
                }
            }

            // No automatic reconnect happens here; billingReady stays false until a later
            // connect() succeeds.
            override fun onBillingServiceDisconnected() {
                billingReady = false
                // Will retry on the next connect() call.
            }
        })
    }

    private fun queryProducts() {
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(
                listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(ROUND_PASS)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(UNLIMITED_YEARLY)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                )
            ).build()
        // A non-OK result keeps any details and prices from an earlier query. Product ids other
        // than the two requested are ignored.
        billingClient.queryProductDetailsAsync(params) { result, products ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) return@queryProductDetailsAsync
            products.forEach { pd ->
                when (pd.productId) {
                    ROUND_PASS -> {
                        roundPassDetails = pd
                        roundPassPrice = pd.oneTimePurchaseOfferDetails?.formattedPrice
                    }
                    UNLIMITED_YEARLY -> {
                        unlimitedDetails = pd
                        // Shows the price of the first pricing phase of the first offer, which is
                        // the same offer launchPurchase uses.
                        unlimitedPrice = pd.subscriptionOfferDetails?.firstOrNull()
                            ?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice
                    }
                }
            }
        }
    }

    /** Start the Round Pass purchase flow. */
    fun purchaseRoundPass(activity: Activity) = launchPurchase(activity, roundPassDetails, isSub = false)

    /** Start the Unlimited yearly subscription purchase flow. */
    fun purchaseUnlimited(activity: Activity) = launchPurchase(activity, unlimitedDetails, isSub = true)

    /**
     * Null until queryProducts succeeds; until then launchPurchase reports that the store is
     * unavailable.
     */
    private var roundPassDetails: ProductDetails? = null
    private var unlimitedDetails: ProductDetails? = null

    private fun launchPurchase(activity: Activity, details: ProductDetails?, isSub: Boolean) {
        if (demoMode) {
            unlockForDemo()
            return
        }
        if (details == null) {
            errorMessage = "Store not available right now."
            return
        }

        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(details)
        // A subscription checkout needs an offer token, so the first offer is always chosen.
        // One-time products need no token.
        if (isSub) {
            val offerToken = details.subscriptionOfferDetails?.firstOrNull()?.offerToken
            if (offerToken == null) {
                errorMessage = "Subscription offer unavailable."
                return
            }
            productParams.setOfferToken(offerToken)
        }

        // isPurchasing stays true until the purchases listener runs.
        errorMessage = null
        isPurchasing = true
        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productParams.build())).build()
        val launch = billingClient.launchBillingFlow(activity, flowParams)
        // Checkout did not open, so the busy flag is reset here and the response code is shown.
        if (launch.responseCode != BillingClient.BillingResponseCode.OK) {
            isPurchasing = false
            errorMessage = "Couldn't open checkout (${launch.responseCode})."
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        // Pending and other non-final states are ignored; the listener calls this again when the
        // state changes.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return
        when {
            // The subscription is checked first, so a purchase listing both products is treated
            // only as a subscription.
            purchase.products.contains(UNLIMITED_YEARLY) -> {
                hasActiveSubscription = true
                // The acknowledgment result is ignored; an acknowledgment that fails is tried
                // again only when this purchase reaches handlePurchase again.
                if (!purchase.isAcknowledged) {
                    billingClient.acknowledgePurchase(
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                    ) { /* no-op */ }
                }
            }
            purchase.products.contains(ROUND_PASS) -> {
                // Each round pass restarts the window from now rather than extending a running
                // one. Consuming the purchase lets it be bought again; the consume result is
                // ignored.
                activateUnlockWindow()
                billingClient.consumeAsync(
                    ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                ) { _, _ -> /* consumed — a repurchase would work */ }
            }
        }
    }

    /**
     * Re-establish entitlement on launch / restore. A persisted, in-window round
     * unlock is already honored by [hasFullAccess]; here we re-check the yearly
     * subscription state.
     */
    fun restorePurchases() {
        // Shares the isPurchasing flag with checkout, so the UI looks busy while this restore
        // runs.
        isPurchasing = true
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        ) { result, purchases ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                // Updated only on an OK result. An empty list sets the flag to false, which
                // removes access from a lapsed subscription.
                hasActiveSubscription = purchases.any {
                    it.products.contains(UNLIMITED_YEARLY) && it.purchaseState == Purchase.PurchaseState.PURCHASED
                }
            }
            isPurchasing = false
        }
    }

    /** Grant the full 2-hour window directly. */
    fun unlockForDemo() {
        activateUnlockWindow()
    }

    /** Open the 2-hour unlock window and persist it so it survives app close. */
    private fun activateUnlockWindow() {
        // For example, a start at t ms ends at t + 7,200,000. apply() writes to disk
        // asynchronously, while the in-memory value changes at once.
        val end = System.currentTimeMillis() + GRACE_WINDOW_MS
        unlockExpiresAtMs = end
        prefs.edit().putLong(KEY_EXPIRY, end).apply()
    }

    companion object {
        // Product IDs — must match the Play Console listing.
        const val ROUND_PASS = "com.sideactionsaloon.roundpass"
        const val UNLIMITED_YEARLY = "com.sideactionsaloon.unlimited.yearly"

        /**
         * 2 × 60 × 60 × 1000 = 7,200,000 ms, which is two hours.
         */
        private const val GRACE_WINDOW_MS = 2L * 60L * 60L * 1000L
        private const val PREFS = "saloon_unlock"
        private const val KEY_EXPIRY = "round_unlock_expiry_ms"
    }
}
