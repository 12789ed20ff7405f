/*
 * An empty interface: implementing it requires no methods at all.
 */
package com.galtator.sdk.interfaces;

public interface SessionCallback {
}
