/*
 * Stand-in for the RuStore pay SDK (ru.rustore.sdk.pay), which no package registry serves. Only
 * the members this app calls exist here, and they answer as for an unpaid user: not authorized,
 * no purchases, a purchase fails, the product list cannot be loaded.
 */
package ru.rustore.sdk.pay

import android.content.Intent
import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.pay.model.Product
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.ProductPurchaseResult
import ru.rustore.sdk.pay.model.PreferredPurchaseType
import ru.rustore.sdk.pay.model.Purchase
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.SdkTheme
import ru.rustore.sdk.pay.model.UserAuthorizationStatus

class RuStorePayClient private constructor() {

    val intentInteractor = IntentInteractor()

    fun getProductInteractor(): ProductInteractor = ProductInteractor()

    fun getPurchaseInteractor(): PurchaseInteractor = PurchaseInteractor()

    fun getUserInteractor(): UserInteractor = UserInteractor()

    companion object {
        val instance: RuStorePayClient by lazy { RuStorePayClient() }
    }
}

class IntentInteractor {
    // No payment screen can return to the app, so there is nothing in an intent to handle.
    fun proceedIntent(intent: Intent?, sdkTheme: SdkTheme) {}
}

class ProductInteractor {
    fun getProducts(productsId: List<ProductId>): Task<List<Product>> =
        Task.failure(RuStorePaymentException("Список товаров недоступен"))
}

class PurchaseInteractor {
    fun getPurchases(): Task<List<Purchase>> = Task.success(emptyList())

    fun purchase(
        productPurchaseParams: ProductPurchaseParams,
        preferredPurchaseType: PreferredPurchaseType
    ): Task<ProductPurchaseResult> =
        Task.failure(RuStorePaymentException.ProductPurchaseException("Оплата недоступна"))
}

class UserInteractor {
    fun getUserAuthorizationStatus(): Task<UserAuthorizationStatus> =
        Task.success(UserAuthorizationStatus.UNAUTHORIZED)
}
