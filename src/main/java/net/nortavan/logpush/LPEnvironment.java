package net.nortavan.logpush;

/**
 * The environment the device token is registered for.
 */
public enum LPEnvironment {
    Development,
    Production
}
