/*
 * Declares an empty package-private class with no members.
 */
package com.torlevex.ucs.ui.contacts;

class EmptyMarker {
}
