/*
 * Lazily creates one shared loader and returns drawables from a context's resources; getInstance
 * is synchronized, so concurrent first calls still create only one instance.
 */
package app.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Loads drawables; one shared instance serves the whole app.
 */
public final class DrawableManager {
    private static DrawableManager instance;

    public static synchronized DrawableManager getInstance() {
        if (instance == null) {
            instance = new DrawableManager();
        }
        return instance;
    }

    public Drawable loadDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
