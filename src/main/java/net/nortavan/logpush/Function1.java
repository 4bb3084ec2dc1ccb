/*
 * A one-argument function from A to R, supplied by callers.
 */
package net.nortavan.logpush;

interface Function1<A, R> {
    R apply(A a);
}
