package com.mivilia.yicm.utils;

import android.widget.TextView;

import java.math.BigDecimal;

/**
 * Amounts travel as whole fen (1/100 yuan); these helpers turn them into yuan text without a
 * currency sign, since callers add "元" or embed the number themselves.
 */
public class PriceUtil {

    /**
     * 分转元，去掉多余的0：12345 → "123.45"，10000 → "100"，150 → "1.5"
     */
    public static String except100(int fen) {
        if (fen == 0) {
            return "0";
        }
        return BigDecimal.valueOf(fen, 2).stripTrailingZeros().toPlainString();
    }

    /**
     * 分转元，始终保留两位小数：10000 → "100.00"
     */
    public static String except1002(int fen) {
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }

    /**
     * Member and trade prices are shown only to approved (status "1") users; everyone else sees
     * a hint instead.
     */
    public static void showPrice(TextView mpriceTv, TextView tpriceTv, String mprice, String tprice) {
        if (LoginCheckUtil.getInstance().isAuth()) {
            mpriceTv.setText(mprice);
            tpriceTv.setText(tprice);
        } else {
            mpriceTv.setText("认证后可见");
            tpriceTv.setText("认证后可见");
        }
    }
}
