package com.paypal.android.MEP;

import java.math.BigDecimal;

/**
 * Stands in for PayPal MPL's payment description: what the checkout is for.
 */
public class PayPalPayment {
    private String currency;
    private String recipient;
    private BigDecimal subtotal;
    private int paymentType;
    private String merchantName;
    private String description;
    private String customId;
    private String ipnUrl;
    private String memo;

    public void setCurrencyType(String currency) {
        this.currency = currency;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setSubtotal(BigDecimal subtotal) {
        this.subtotal = subtotal;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCustomID(String customId) {
        this.customId = customId;
    }

    public void setIpnUrl(String ipnUrl) {
        this.ipnUrl = ipnUrl;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
