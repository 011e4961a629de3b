/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.torlevex.ucs.core;

class UnusedPlaceholder {
}
