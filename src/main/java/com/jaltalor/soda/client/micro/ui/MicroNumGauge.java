package com.jaltalor.soda.client.micro.ui;

import de.belrovo.polish.android.lcdui.Canvas;
import de.belrovo.polish.ui.Gauge;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.util.MathUtil;

public class MicroNumGauge extends Gauge {

    public MicroNumGauge(String label, boolean interactive, int maxValue, int initialValue) {
        super(label, interactive, maxValue, initialValue, StyleSheet.slidergaugeitemStyle);
    }

    @Override
    protected boolean handleKeyPressed(int keyCode, int gameAction) {
        // Digits are handled here only when Gauge did not consume the key.
        boolean handled = super.handleKeyPressed(keyCode, gameAction);
        if (!handled) {
            // check if a numeric key has been pressed:
            if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                // use keys 0-9 to set the value, scaled to the maximum when it exceeds 10
                int keyNum = keyCode - Canvas.KEY_NUM0;
                int max = getMaxValue();
                int value = keyNum;
                // Multiplication and division are integer, so rounding sees a whole number. For
                // max 50, key 7 gives 35. For max 15, key 3 gives 45/10 = 4.
                if (max > 10) {
                    value = (int) MathUtil.round((max * keyNum / 10));
                }

                // set the value in this gauge:
                setValue(value);
                notifyStateChanged();
                handled = true;
            }
        }
        return handled;
    }
}
