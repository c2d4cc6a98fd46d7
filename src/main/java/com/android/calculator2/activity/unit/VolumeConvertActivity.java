/*
 * Sets up the shared unit-conversion screen for volume. It provides the title, default units,
 * fixed rate and translation keys, and converts by rate through the base class's convertValue.
 */
package com.android.calculator2.activity.unit;

import android.content.res.Resources;
import android.os.Bundle;

import com.coloros.calculator.R;

/**
 * This Activity is an Activity used for Volume Conversion.
 */
public class VolumeConvertActivity extends UnitConvertBaseActivity {

    @Override
    public String getConvertTitle() {
        // Reads the base-class resources field, which the base onCreate assigns just before
        // setupViews requests this title.
        return resources.getString(R.string.volume_convert);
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
        return "volume_rate";
    }

    @Override
    public String getTranslationKey() {
        return "volume_translation";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Resources resources = getResources();
        // These defaults must be set before super.onCreate, where handleIntent may overwrite them
        // with intent extras.
        srcUnit = resources.getString(R.string.volume_src_default);
        destUnit = resources.getString(R.string.volume_dst_default);
        super.onCreate(savedInstanceState);
    }

    @Override
    public String convertText(String text, double srcRate, double dstRate) {
        return convertValue(text, srcRate, dstRate);
    }
}
