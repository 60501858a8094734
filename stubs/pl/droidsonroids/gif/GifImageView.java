// Stand-in for android-gif-drawable's GifImageView, whose native part loads only on a phone:
// a plain ImageView that shows the image it is given (the first frame of a GIF).
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
