/*
 * Stand-in for the nend SDK's video ad type that its listeners are handed.
 */
package net.nend.android;

public abstract class NendAdVideo {
}
