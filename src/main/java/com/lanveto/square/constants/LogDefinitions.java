package com.lanveto.square.constants;

import java.util.Arrays;
import java.util.List;

public class LogDefinitions {

    /**
     * Categories Logger prints: 0 default, 1 ads, 3 GDPR and permissions, 4 app, 6 crop and editor, 9 tasks.
     */
    public static final List<Integer> ALLOWED_LOG_CATEGORIES = Arrays.asList(0, 1, 3, 4, 6, 9);
}
