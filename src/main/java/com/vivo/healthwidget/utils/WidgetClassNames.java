/*
 * Holds the fully qualified class names of the medicine and health mark widgets. The names are
 * read from the classes, so they stay correct if a class is renamed.
 */
package com.vivo.healthwidget.utils;

import com.vivo.healthwidget.mark.HealthMarkWidget;
import com.vivo.healthwidget.medicine.MedicineWidget;

public class WidgetClassNames {

    public static final String medicineWidgetName = MedicineWidget.class.getName();
    public static final String healthMarkWidgetName = HealthMarkWidget.class.getName();
}
