// Stand-in for the AndroidX CardView widget (AAR only): its padding state.
package androidx.cardview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {
    /** Content padding. */
    public final Rect mContentPadding = new Rect();
    /** Shadow padding. */
    public final Rect mShadowBounds = new Rect();

    public CardView(Context context) {
        super(context);
    }

    public static void setSuperPadding(CardView card, int left, int top, int right, int bottom) {
        card.setPadding(left, top, right, bottom);
    }
}
