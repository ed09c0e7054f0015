package com.zentezo.yellowpage.view;

/**
 * Holds no members.
 */
class GridCycleView$1 {
}
