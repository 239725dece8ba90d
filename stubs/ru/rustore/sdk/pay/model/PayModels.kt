/*
 * Stand-in for the RuStore pay SDK models (ru.rustore.sdk.pay.model), which no package registry
 * serves. Only the members this app reads exist here.
 */
package ru.rustore.sdk.pay.model

data class ProductId(val value: String)
data class ProductTitle(val value: String)
data class ProductDescription(val value: String)
data class Url(val value: String)
/** In minor units: 14950 is 149.50. */
data class Price(val value: Int)

data class Product(
    val productId: ProductId,
    val title: ProductTitle,
    val description: ProductDescription?,
    val imageUrl: Url,
    val price: Price?,
)

sealed interface Purchase

data class ProductPurchase(val productId: ProductId) : Purchase

data class ProductPurchaseParams(val productId: ProductId)

data class ProductPurchaseResult(val productId: ProductId)

enum class PreferredPurchaseType { ONE_STEP, TWO_STEP }

enum class UserAuthorizationStatus { AUTHORIZED, UNAUTHORIZED }

enum class SdkTheme { LIGHT, DARK }

open class RuStorePaymentException(message: String? = null) : RuntimeException(message) {
    class ProductPurchaseException(message: String? = null) : RuStorePaymentException(message)
    class ProductPurchaseCancelled(message: String? = null) : RuStorePaymentException(message)
}
