/*
 * Supplies a value of type T each time get is called.
 */
package net.nortavan.logpush;

interface Gettable<T> {
    T get();
}
