/*
 * An ImageView that clips everything it draws to a rounded rectangle.
 */
package recovery.com.allfilesrecovery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageV extends ImageView {
    public RoundImageV(Context context) {
        super(context);
    }

    public RoundImageV(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public RoundImageV(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    protected void onDraw(Canvas canvas) {
        Path clipPath = new Path();
        // Covers the full view bounds with corners of radius 25 px on both axes; the clip is set
        // before super.onDraw so the image is drawn inside it.
        clipPath.addRoundRect(new RectF(0.0f, 0.0f, getWidth(), getHeight()), 25.0f, 25.0f, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
