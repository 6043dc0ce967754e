package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

/**
 * Chosen through the floatingPopMethod property. The floating state defaults to TAP.
 */
enum FloatingPopMethod
{
    
    /**
     * Tapping the bubble makes it bounce as if it hit an edge.
     */
    EXPAND,

    /**
     * Tapping the bubble pops it when no activation is in progress.
     */
    TAP
}
