/*
 * Declares an empty final class with no members.
 */
package com.galtator.sdk;

public final class SdkPlaceholder {
}
