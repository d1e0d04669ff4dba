/*
 * Immutable value for one product: its identifiers, descriptive text and two prices.
 */
package com.velnoza.app.pay

data class Product(
    val productID: String,
    val subject: String,
    val body: String,
    val originalAmount: Double,
    val currentAmount: Double,
)
