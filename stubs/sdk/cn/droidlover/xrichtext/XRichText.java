/*
 * Stand-in for XRichText (the library is not served by any registry): a TextView whose text(html)
 * renders an HTML fragment with Html.fromHtml (null shows nothing). Images in the HTML are not
 * fetched: each <img> becomes an empty, zero-size drawable, so no network and no bitmap decoding.
 */
package cn.droidlover.xrichtext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class XRichText extends TextView {

    // images are not loaded: an empty placeholder instead of the system's "unknown image"
    private static final Html.ImageGetter NO_IMAGES = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable d = new ColorDrawable(Color.TRANSPARENT);
            d.setBounds(0, 0, 0, 0);
            return d;
        }
    };

    public XRichText(Context context) {
        super(context);
    }

    public XRichText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("deprecation")
    public XRichText text(String html) {
        if (html == null) {
            setText("");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, NO_IMAGES, null));
        } else {
            setText(Html.fromHtml(html, NO_IMAGES, null));
        }
        return this;
    }
}
