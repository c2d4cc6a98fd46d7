/*
 * Sets up the shared conversion screen for temperature, where a plain rate cannot be used.
 * convertText ignores both rates and passes the text and the fragment's two unit names to
 * CalculatorUtils.convertTemperatureText. It also changes the key-dispatch mode from the base
 * default to 3.
 */
package com.android.calculator2.activity.unit;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.coloros.calculator.R;

import app.calculator.util.CalculatorUtils;

/**
 * This Activity is an Activity used for Temperature Conversion.
 */
public class TemperatureConvertActivity extends UnitConvertBaseActivity {

    @Override
    public String getConvertTitle() {
        return resources.getString(R.string.temperature_convert);
    }

    @Override
    public String getSrcUnit() {
        return srcUnit;
    }

    @Override
    public String getDestUnit() {
        return destUnit;
    }

    @Override
    public String getSrcUnitCount() {
        return srcUnitCount;
    }

    @Override
    public String getRateKey() {
        return "temperature_rate";
    }

    @Override
    public String getTranslationKey() {
        return "temperature_translation";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Resources resources = getResources();
        // Set before super.onCreate so that intent extras read there can still replace them.
        srcUnit = resources.getString(R.string.temperature_src_default);
        destUnit = resources.getString(R.string.temperature_dst_default);
        super.onCreate(savedInstanceState);
        // This must come after super.onCreate, which sets mode to 2 and would otherwise overwrite
        // it.
        mode = 3;
    }

    @Override
    public String convertText(String text, double srcRate, double dstRate) {
        // check validation
        if (convertFragment == null) {
            return text;
        }
        if (convertFragment.getDstEditText() == null) {
            return text;
        }
        // When both unit names are equal, no conversion is needed; this check and the two null
        // checks above return the input unchanged.
        if (TextUtils.equals(convertFragment.getDstUnitName(), convertFragment.getSrcUnitName())) {
            return text;
        }

        // convert
        if (convertFragment.isDstFocusedState()) {
            // The direction follows focus. While the destination field is being edited, its text
            // converts from the destination unit to the source unit; otherwise it converts from
            // source to destination.
            return CalculatorUtils.convertTemperatureText(
                    text, convertFragment.getDstUnitName(), convertFragment.getSrcUnitName());
        } else {
            return CalculatorUtils.convertTemperatureText(
                    text, convertFragment.getSrcUnitName(), convertFragment.getDstUnitName());
        }
    }
}
