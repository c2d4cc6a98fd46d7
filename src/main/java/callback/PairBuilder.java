/*
 * Callback that turns a Context and a raw parameter list into an android.util.Pair.
 */
package callback;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;

import java.util.List;

public interface PairBuilder {
    Pair buildPair(@NonNull Context ctx, @NonNull List params);
}
