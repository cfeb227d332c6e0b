package com.belvaren.massistant.account.wallet;

/**
 * A row of the payment history: what was paid for or the refill, its amount and time.
 */
final class PaymentHistoryItem {
    final String description;
    final boolean income;
    final String amount;
    final long timestamp;

    PaymentHistoryItem(String description, boolean income, String amount, long timestamp) {
        this.description = description;
        this.income = income;
        this.amount = amount;
        this.timestamp = timestamp;
    }
}
