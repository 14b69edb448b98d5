package uc.payment;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the UC billing SDK (uc.payment.PayPlatform), which can't be had here.
 * It charges nothing and answers unpaid; only a test's own call to setPaid(true) makes it answer paid.
 */
public final class PayPlatform {
    private static boolean paid = false;
    private static int paidMoney = 0;

    private PayPlatform() {
    }

    /** Starts a purchase; true = paid. */
    public static boolean launchPay(MIDlet midlet, Canvas canvas, String description, String appId,
            String payId, String payPoint, String sub, int price) {
        return paid;
    }

    /** Records the amount of a finished purchase. */
    public static void updatePaidMoney(String amount, int flag) {
        paidMoney += Integer.parseInt(amount);
    }

    /** Test hook: what launchPay answers from now on (default false). */
    public static void setPaid(boolean answer) {
        paid = answer;
    }
}
