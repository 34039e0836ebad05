/*
 * Turns an evenly spaced integer range into wheel items. Item i is minValue + stepSize * i,
 * printed through the caller's format pattern, and the count covers every step that fits at or
 * below maxValue.
 */
package com.ixnezo.utils.wheel;

import java.util.Locale;

public class StepNumericWheelAdapter implements WheelAdapter
{
    private int minValue;
    private int maxValue;
    private int stepSize;
    private String format;
    int type;
    public StepNumericWheelAdapter(int minValue, int maxValue, int stepSize,String format)
    {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.stepSize=stepSize;
        this.format=format;
    }

    @Override
    public int getItemsCount()
    {
        // Integer division drops a partial last step: min 0, max 59, step 5 gives 59 / 5 + 1 = 12
        // items, 0 to 55. A step of 0 throws ArithmeticException.
        return (maxValue - minValue) / stepSize + 1;
    }

    @Override
    public String getItem(int index)
    {
        int value = minValue + stepSize * index;
        // Locale.US fixes digit and separator style regardless of the device locale.
        return String.format(Locale.US,format,value);
    }

    @Override
    public int getMaximumLength()
    {
        // Counts the digits of the larger magnitude, plus one for a minus sign when minValue is
        // negative: min -12, max 5 gives 2 + 1 = 3.
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        int maxLen = Integer.toString(max).length();
        if (minValue < 0)
        {
            maxLen++;
        }
        return maxLen;
    }
    @Override
    public int getType()
    {
        return type;
    }



}
