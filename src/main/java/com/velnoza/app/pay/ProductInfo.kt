/*
 * Bundles a product list with two integer defaults; defaultSelectIndex is not range-checked
 * against productList.
 */
package com.velnoza.app.pay

data class ProductInfo(
    val defaultSelectIndex: Int,
    val defaultPay: Int,
    val productList: List<Product>,
)
