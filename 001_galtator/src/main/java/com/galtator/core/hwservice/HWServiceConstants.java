/*
 * Declares an empty final class with no fields or methods.
 */
package com.galtator.core.hwservice;

public final class HWServiceConstants {
}
