/*
 * Callback that receives a token string through onGetToken.
 */
package net.nortavan.logpush;

public interface OnGetTokenListener {
    void onGetToken(String token);
}
