/*
 * Declares a final class with no members and no behavior.
 */
package com.torlevex.ucs;

public final class EmptyMarker {
}
