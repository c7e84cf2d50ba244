/*
 * Callbacks reporting a photo crop's result, cancellation or failure, plus the crop parameters and
 * Activity the crop needs.
 */
package cn.pelderel.app.widget.photocrop;

import android.app.Activity;
import android.net.Uri;

public interface CropHandler {

    public void onPhotoCropped(Uri uri);

    public void onCropCancel();

    public void onCropFailed(String message);

    public CropParams getCropParams();

    public Activity getContext();

}
