package app.paths;

import android.content.Context;

import app.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The path provider: one message channel per call, each answered by a PathProviderHandler of the
 * kind at the channel's position.
 */
public final class PathProvider {
    public static final String[] CHANNELS = {
            "getTemporaryPath",
            "getApplicationSupportPath",
            "getApplicationDocumentsPath",
            "getApplicationCachePath",
            "getExternalStoragePath",
            "getExternalCachePaths",
            "getExternalStoragePaths"
    };

    public final Context context;

    public PathProvider(Context context) {
        this.context = context;
    }

    public void register(BaseActivity host) {
        for (int kind = 0; kind < CHANNELS.length; kind++)
            host.setMessageHandler(CHANNELS[kind], StorageMessageCodec.INSTANCE, new PathProviderHandler(this, kind));
    }

    /**
     * The absolute paths of the external files directories of that type; unavailable volumes are
     * dropped.
     */
    public List<String> getStoragePaths(DirectoryType type) {
        List<String> paths = new ArrayList<>();
        for (File dir : context.getExternalFilesDirs(type.directory)) {
            if (dir != null)
                paths.add(dir.getAbsolutePath());
        }
        return paths;
    }
}
