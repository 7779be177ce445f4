/*
 * Plain holder for a product's type, id and price, all kept as strings.
 */
package com.mobile.webprotector.model

class SubscriptionElement(
    var productType: String,
    var productId:String,
    var productPrice: String)
