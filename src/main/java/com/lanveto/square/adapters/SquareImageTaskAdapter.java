package com.lanveto.square.adapters;

import com.lanveto.square.processors.SquareImage;
import com.lanveto.square.tasks.SquareImageTask;

/**
 * One SquareImageTask: its action (one of SquareImageTask's ACTION values), the processor it runs
 * on, the settings and who hears the result.
 */
public class SquareImageTaskAdapter {

    public int drawing_action = SquareImageTask.ACTION_LOAD;
    public int task_id = 0;
    public SquareImage squareImageProcessor;
    public SquareImageAdapter image_properties;
    public SquareImageTask.Callback callback_activity;
}
