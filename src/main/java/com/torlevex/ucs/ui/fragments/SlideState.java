package com.torlevex.ucs.ui.fragments;

/**
 * Three constants, IDLE and two directions, with no fields or methods.
 */
enum SlideState {
    IDLE,
    GOING_LEFT,
    GOING_RIGHT,
}
