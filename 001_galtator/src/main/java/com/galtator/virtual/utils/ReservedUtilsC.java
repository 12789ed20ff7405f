/*
 * Empty final class with no members, holding no state or behavior.
 */
package com.galtator.virtual.utils;

public final class ReservedUtilsC {
}
