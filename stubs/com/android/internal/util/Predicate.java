// Stand-in for the hidden framework interface com.android.internal.util.Predicate, which ACRA 4.9.2's
// org.acra.util.IOUtils uses. A device has the real one; Robolectric's android-all 15 lacks it, so
// ACRA.init would throw NoClassDefFoundError in runs and tests without this file.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
