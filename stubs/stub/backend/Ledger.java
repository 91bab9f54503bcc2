// Stand-in for the app's backend server: the wallet ledger that payments, withdrawals and credits go through.
package stub.backend;

import java.util.ArrayList;
import java.util.List;

public final class Ledger {

    /** One movement of a user's balance: amount > 0 is income, < 0 spending. */
    public static final class Entry {
        public final String phone;
        public final double amount;
        public final int type;
        public final String title;
        public final long date = System.currentTimeMillis();

        Entry(String phone, double amount, int type, String title) {
            this.phone = phone;
            this.amount = amount;
            this.type = type;
            this.title = title;
        }
    }

    public static final List<Entry> entries = new ArrayList<>();

    private Ledger() {
    }

    /** Moves amount into or out of the user's balance; false, and nothing moves, when the balance is short. */
    public static synchronized boolean post(Store.User u, double amount, int type, String title) {
        if (u.balance + amount < -1e-9) {
            return false;
        }
        u.balance = Math.round((u.balance + amount) * 100) / 100.0;
        entries.add(new Entry(u.phone, amount, type, title));
        return true;
    }
}
