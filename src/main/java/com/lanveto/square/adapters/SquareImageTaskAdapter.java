package com.lanveto.square.adapters;

import com.lanveto.square.processors.SquareImage;
import com.lanveto.square.tasks.SquareImageTask;

/**
 * One SquareImageTask: its action (0 load, 1 reprocess, 2 redraw, 3 save, 4 share), the processor
 * it runs on, the settings and who hears the result.
 */
public class SquareImageTaskAdapter {

    public int drawing_action = 0;
    public int task_id = 0;
    public SquareImage squareImageProcessor;
    public SquareImageAdapter image_properties;
    public SquareImageTask.Callback callback_activity;
}
