package net.dorsara.caeii.cache;

import android.os.Build;

/**
 * Platform version checks used by the image screens.
 */
public class Utils {

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

}
