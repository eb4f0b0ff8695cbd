package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {
    /**
     * An image given as Base64 text; null when the bytes are no image.
     */
    public static Bitmap decode(String data) {
        byte[] bytes = Base64Utils.decode(data);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
