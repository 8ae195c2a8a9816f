/*
 * Runnable holding an ImageView and a Bitmap. run puts the bitmap on the view, and any exception
 * is logged instead of rethrown.
 */
package jp.ne.telronor.apps.kagu;

import android.graphics.Bitmap;
import android.widget.ImageView;

class SetBmp implements Runnable
{
    private ImageView imageView;
    private Bitmap bitmap;
    private String id;

    public SetBmp( ImageView v, Bitmap bmp )
    {
        Functions.debuglog("", "SetBmp()");
        this.imageView = v;
        this.bitmap = bmp;
    }

    @Override
    public void run()
    {
        try {
            this.imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            Functions.debuglog("", "SetBmp() " + e.getMessage());
        }
    }
}
