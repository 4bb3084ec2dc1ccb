/*
 * Callback that receives a message string through onErrorToken.
 */
package net.nortavan.logpush;

public interface OnErrorTokenListener {
    void onErrorToken(String message);
}
