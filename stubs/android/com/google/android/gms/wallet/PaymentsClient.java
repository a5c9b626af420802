// Stand-in for Google Pay's PaymentsClient: nothing here can pay, and the app calls nothing on
// the client, so it only holds the options it was made with.
package com.google.android.gms.wallet;

public class PaymentsClient {
    private final Wallet.WalletOptions options;

    PaymentsClient(Wallet.WalletOptions options) {
        this.options = options;
    }
}
