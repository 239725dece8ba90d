package ru.elvaNex.src.modules

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchase
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.PreferredPurchaseType
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.UserAuthorizationStatus

/**
 * Wraps the RuStore pay client behind callback-style and suspend entry points; every member lives
 * in the companion, so calls go through the class name and no instance state is kept.
 */
class PayProvider {
    companion object {
        /**
         * These ids are queried together by getProductsPrices, drive its sort order, and the
         * digits inside each id become the coin reward.
         */
        const val PRODUCT_ID_COINS_50 = "50_coins"
        const val PRODUCT_ID_COINS_200 = "200_coins"
        const val PRODUCT_ID_COINS_1000 = "1000_coins"
        const val PRODUCT_ID_VIP = "vip"

        /**
         * The callback gets null only when the request fails, so an empty list still means a
         * successful answer where no product carried a price.
         */
        fun getProductsPrices(callback: (List<ProductInfo>?) -> Unit) {
            val productInteractor = RuStorePayClient.instance.getProductInteractor()

            productInteractor
                .getProducts(
                    listOf(
                        ProductId(PRODUCT_ID_COINS_50),
                        ProductId(PRODUCT_ID_COINS_200),
                        ProductId(PRODUCT_ID_COINS_1000),
                        ProductId(PRODUCT_ID_VIP)
                    )
                )
                .addOnSuccessListener { result ->
                    val products = result.mapNotNull { product ->
                        val price = product.price ?: return@mapNotNull null // обязательное поле цены
                        // Price is divided by 100 in integer arithmetic, so 14950 becomes 149.
                        // Reward takes every digit of the id, so "200_coins" gives 200, while
                        // "vip" has no digits and gives 0.
                        ProductInfo(
                            id = product.productId.value,
                            title = product.title.value,
                            description = product.description?.value ?: "",
                            imageUrl = product.imageUrl.value,
                            price = price.value / 100,
                            reward = product.productId.value.filter { it.isDigit() }.takeIf { it.isNotEmpty() }?.toInt() ?: 0
                        )
                    }.sortedWith(
                        compareBy<ProductInfo> { it.id == PRODUCT_ID_VIP }
                            .thenBy { it.id == PRODUCT_ID_COINS_1000 }
                            .thenBy { it.id == PRODUCT_ID_COINS_200 }
                            .thenBy { it.id == PRODUCT_ID_COINS_50 }
                    )
                    // Boolean keys sort false before true, so the list comes out as 50, 200 and
                    // 1000 coins, then VIP last; an id matching none of the four would sort ahead
                    // of all of them.
                    callback(products)
                }
                .addOnFailureListener {
                    callback(null)
                }
        }

        /**
         * When authChecking is false the status query is skipped and the purchase starts at once;
         * otherwise the purchase runs only for an authorized user.
         */
        fun purchase(id: String, authChecking: Boolean, callBack: (PurchaseResult) -> Unit) {
            // Логика покупки
            if (!authChecking) {
                purchasing(id, callBack)
                return
            }

            RuStorePayClient.instance
                .getUserInteractor()
                .getUserAuthorizationStatus()
                .addOnSuccessListener { result: UserAuthorizationStatus ->
                    when (result) {
                        UserAuthorizationStatus.AUTHORIZED -> {
                            purchasing(id, callBack)
                        }

                        // An unauthorized user gets NotAuth and no purchase flow is opened.
                        UserAuthorizationStatus.UNAUTHORIZED -> {
                            callBack(PurchaseResult.NotAuth)
                        }
                    }
                }
                .addOnFailureListener { throwable ->
                    callBack(PurchaseResult.Error(throwable.message))
                }
        }

        /**
         * Reports Success for any successful answer without reading it; failures are split so that
         * only a cancellation maps to Cancelled.
         */
        private fun purchasing(id: String, callBack: (PurchaseResult) -> Unit) {

            val params = ProductPurchaseParams(
                productId = ProductId(id),
            )

            RuStorePayClient.instance.getPurchaseInteractor()
                .purchase(
                    productPurchaseParams = params,
                    preferredPurchaseType = PreferredPurchaseType.ONE_STEP
                )
                .addOnSuccessListener { _ ->
                    callBack(PurchaseResult.Success)
                }
                .addOnFailureListener { throwable ->
                    when (throwable) {
                        is RuStorePaymentException.ProductPurchaseException -> {
                            // Произошла ошибка при покупке
                            callBack(PurchaseResult.Error(throwable.message))
                        }

                        is RuStorePaymentException.ProductPurchaseCancelled -> {
                            // Процесс покупки отменен
                            callBack(PurchaseResult.Cancelled)
                        }

                        else -> {
                            // Any exception outside the two payment cases is also reported as
                            // Error with its message, which may be null.
                            callBack(PurchaseResult.Error(throwable.message))
                        }
                    }
                }

        }

        /**
         * Suspends until getPurchases answers, then writes the VIP flag; must be called from a
         * coroutine.
         */
        suspend fun checkingVip(settingsRepository: SettingsRepository) {

            val hasActiveSubscription = suspendCancellableCoroutine<Boolean?> { continuation ->
                RuStorePayClient.instance.getPurchaseInteractor()
                    .getPurchases()
                    .addOnSuccessListener { result ->
                        val hasSub = result.any { purchase ->
                            purchase is ProductPurchase && purchase.productId.value == PRODUCT_ID_VIP
                        }
                        // True if any returned ProductPurchase has the vip id, regardless of its
                        // other fields.
                        continuation.resume(hasSub)
                    }
                    .addOnFailureListener {
                        // Failure resumes with null rather than false, so a failed query leaves
                        // the stored VIP flag as it was.
                        continuation.resume(null)
                    }
            }
            if (hasActiveSubscription == null) return
            settingsRepository.setVip(hasActiveSubscription)
        }

    }

    /**
     * The price is already divided by 100 and the reward is parsed from the id.
     */
    data class ProductInfo(
        val id: String,
        val title: String,
        val description: String,
        val imageUrl: String,
        val price: Int,
        val reward: Int,
    )

    /**
     * NotAuth comes only from the authorization check in purchase, never from purchasing itself.
     */
    sealed interface PurchaseResult {
        data object Success : PurchaseResult
        data class Error(val message: String?) : PurchaseResult
        data object Cancelled : PurchaseResult
        data object NotAuth : PurchaseResult
    }

}
