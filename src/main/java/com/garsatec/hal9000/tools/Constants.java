/*
 * Holds string labels, named as analytics actions, categories and errors, as public static final
 * constants in one place.
 */
package com.garsatec.hal9000.tools;

public class Constants {

    public static final String ANALYTICS_DOUBLE_TOUCH = "double_touch_clicked";
    public static final String ANALYTICS_SETTINGS = "settings_clicked";
    public static final String ANALYTICS_SET_BUTTON = "button_set_clicked";
    public static final String ANALYTICS_APP_STARTED = "App_started";
    public static final String ANALYTICS_ACTION = "Action";
    public static final String ANALYTICS_ERROR = "Error";
}
