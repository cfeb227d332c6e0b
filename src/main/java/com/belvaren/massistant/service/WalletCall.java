package com.belvaren.massistant.service;

/**
 * Wallet calls, split into management and payment groups; renaming a constant changes its name().
 */
public enum WalletCall {
    // методы для управления платежной системой
    getRefillCardById, getPayCards, getPaymentHistory, updateBalance, has,
    main,

    // платежные методы
    replenish, payWithGoogle, payWithPaypal, payWithSms, findSmsOffer;
}
