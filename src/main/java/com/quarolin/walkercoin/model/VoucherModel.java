/*
 * Gson-mapped voucher that holds only the code from "voucher_code", which is empty by default.
 */
package com.quarolin.walkercoin.model;

import com.google.gson.annotations.SerializedName;

public final class VoucherModel {
    @SerializedName("voucher_code")
    private String voucherCode = "";

    public final String getVoucherCode() {
        return voucherCode;
    }
}
