package app.calculator.display;

import androidx.fragment.app.Fragment;

/**
 * Base of the calculator's main fragment. It is an ordinary AndroidX fragment; the fragment
 * rebuilds its views itself when the configuration (locale, size, density) changes.
 */
public class LocaleUtils extends Fragment {
}
