/*
 * Builds a radio button whose button tint can come from the theme. Each constructor ends in the
 * three-argument one, which wraps the context with a theme overlay, applies an XML buttonTint if
 * present and records useMaterialThemeColors. On attach, the theme tint is applied only when that
 * flag is set and no button tint exists yet, so an explicit buttonTint wins. The theme tint list
 * is built once and cached in tintList.
 */
package radiobutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;

import ui.theme.ThemeOverlayUtils;

public class MaterialRadioButton extends AppCompatRadioButton {

    public static final int DEF_STYLE_RES = R.style.Widget_MaterialComponents_CompoundButton_RadioButton;

    /**
     * The rows are enabled+checked, enabled+unchecked, disabled+checked and disabled+unchecked; a
     * negative id means the state must be absent. The colors array built from these rows must keep
     * the same order.
     */
    public static final int[][] ENABLED_CHECKED_STATES = {new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}};

    /**
     * Null until the first call to getMaterialThemeColorsTintList, then reused on later calls.
     */
    public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    public MaterialRadioButton(Context context) {
        this(context, null);
    }

    public MaterialRadioButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.radioButtonStyle);
    }

    public MaterialRadioButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(ThemeOverlayUtils.createThemedContext(context, attributeSet, defStyleAttr, DEF_STYLE_RES), attributeSet, defStyleAttr);
        // getContext() now returns the overlay-wrapped context passed to super, so attributes and
        // colors resolve against that context.
        Context themedContext = getContext();
        TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(themedContext, attributeSet, R.styleable.MaterialRadioButton, defStyleAttr, DEF_STYLE_RES);
        int buttonTintIndex = R.styleable.MaterialRadioButton_buttonTint;
        if (attributes.hasValue(buttonTintIndex)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(themedContext, attributes, buttonTintIndex));
        }
        this.useMaterialThemeColors = attributes.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);
        attributes.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.tintList == null) {
            int controlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int onSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
            int surface = MaterialColors.getColor(this, R.attr.colorSurface);
            int[][] states = ENABLED_CHECKED_STATES;
            int[] colors = new int[states.length];
            // Each state's color is layered over the surface color with its own alpha.
            colors[0] = MaterialColors.layer(surface, controlActivated, 1.0f);
            // Enabled but unchecked shows onSurface at 54%. Both disabled rows share 38%, so a
            // disabled button looks the same whether checked or not.
            colors[1] = MaterialColors.layer(surface, onSurface, 0.54f);
            colors[2] = MaterialColors.layer(surface, onSurface, 0.38f);
            colors[3] = MaterialColors.layer(surface, onSurface, 0.38f);
            this.tintList = new ColorStateList(states, colors);
        }
        return this.tintList;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A tint set from buttonTint in the constructor is non-null here, so this branch leaves it
        // in place.
        if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            // Passing null removes the tint entirely, including one that came from XML.
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }
}
