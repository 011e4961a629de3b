/*
 * Twelve constants with no fields or methods, in declaration order.
 */
package com.torlevex.ucs.ui.fragments;

public enum PageTransition {
	Standard,
	Tablet,
	CubeIn,
	CubeOut,
	FlipVertical,
	FlipHorizontal,
	Stack,
	ZoomIn,
	ZoomOut,
	RotateUp,
	RotateDown,
	Accordion,
}
