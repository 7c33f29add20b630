// Stand-in for relex's PhotoDraweeView (a Fresco view, not served for android.support): an ImageView
// that loads the photo at a file, content or web address through Picasso.
package me.relex.photodraweeview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class PhotoDraweeView extends ImageView {

    public PhotoDraweeView(Context context) {
        super(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Picasso loads the photo here, without the Fresco loading or pinch zoom of the real view.
     */
    public void setPhotoUri(Uri uri) {
        Picasso.with(getContext()).load(uri).into(this);
    }
}
