/*
 * Stand-in for the operator's SMS billing service, which cannot be had here. It takes a payment
 * request and answers whether the player paid. It always answers unpaid: nothing in the game
 * turns that; only a test may set paid, to check what a purchase grants.
 */
package billing;

public final class Billing {
    public static boolean paid = false;

    public static boolean pay(String item, int price) {
        return paid;
    }
}
