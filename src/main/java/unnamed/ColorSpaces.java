package unnamed;

import android.graphics.ColorSpace;

public final class ColorSpaces {

    /** Returns the ProPhoto RGB color space. */
    public static ColorSpace proPhotoRgb() {
        // ColorSpace requires API 26 or later.
        return ColorSpace.get(ColorSpace.Named.PRO_PHOTO_RGB);
    }

}
