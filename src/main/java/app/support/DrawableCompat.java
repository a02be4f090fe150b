/*
 * Static helper that obtains a drawable by resource id through the shared DrawableManager
 * instance.
 */
package app.support;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.drawable.DrawableManager;

import java.util.WeakHashMap;

public abstract class DrawableCompat {
    public static final Object EMPTY = null;

	private static final ThreadLocal currentDrawable = new ThreadLocal();

	private static final WeakHashMap contextToDrawable = new WeakHashMap(0);

    /**
     * Delegates loading to DrawableManager.getInstance().loadDrawable and returns whatever it
     * gives back, null included.
     */
    public static Drawable getDrawable(Context context, int drawableId) {
        DrawableManager drawManager = DrawableManager.getInstance();
        Drawable drawable = drawManager.loadDrawable(context, drawableId);
        return drawable;
    }
}
