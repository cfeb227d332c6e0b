package com.belvaren.massistant.account.wallet;

/**
 * What a RefillLoadTask does.
 */
enum TaskType {
    GET_REFILL_CARDS, PURCHASE_WITH_GOOGLE, PURCHASE_WITH_PAYPAL
}
