/*
 * Maps four mark colours to fixed integer codes 1 to 4, read back through getCode.
 */
package com.vivo.healthwidget.mark.core;

public enum MarkColor {

    TYPE_BLUE(1),
    TYPE_BLACK(2),
    TYPE_RED(3),
    TYPE_YELLOW(4);

    private int typeCode;

    MarkColor(int typeCode){
        this.typeCode = typeCode;
    }

    public int getCode() {
        return typeCode;
    }
}
