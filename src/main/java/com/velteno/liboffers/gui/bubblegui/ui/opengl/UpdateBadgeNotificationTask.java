/*
 * Runnable queued by updateBadgeNotification so badge-node creation runs on the GL thread.
 */
package com.velteno.liboffers.gui.bubblegui.ui.opengl;

import java.util.HashMap;

class UpdateBadgeNotificationTask
    implements Runnable
{

    @Override
    public void run()
    {
        controller.updateBadgeNotificationOnGlThread(map);
    }

    /**
     * Stored as passed; the GL-thread method later puts a parentview entry into it.
     */
    private final HashMap<String, Object> map;
    private final BubbleViewControllerOpenGLImpl controller;

    UpdateBadgeNotificationTask(HashMap<String, Object> map, BubbleViewControllerOpenGLImpl controller)
    {
        this.map = map;
        this.controller = controller;
    }
}
