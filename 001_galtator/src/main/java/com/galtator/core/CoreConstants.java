/*
 * Declares a final, member-less class in the core package.
 */
package com.galtator.core;

public final class CoreConstants {
}
