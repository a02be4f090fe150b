/*
 * Answers Flutter message-channel requests with directory paths. The branch is picked by the kind
 * fixed at construction, and every branch reads its Context from the owner. Each branch puts its
 * result at index 0 of a fresh list, swaps in whatever Log2.wrapError returns if the lookup
 * throws, and then passes that list to reply. Only the default branch reads the incoming message,
 * and it hands the DirectoryType found there to owner.getStoragePaths.
 */
package app.paths;

import android.content.Context;

import core.Log2;

import io.flutter.plugin.common.BasicMessageChannel;

import java.io.File;
import java.util.ArrayList;

public final class PathProviderHandler implements BasicMessageChannel.MessageHandler {
    /**
     * Selects the onMessage branch: 0 and 3 both return the cache dir, 1 the files dir, 2 the
     * "flutter" app dir, 4 external files, 5 external cache dirs, and any other value the storage
     * paths for a DirectoryType.
     */
    public final int kind;
    public final PathProvider owner;

    public PathProviderHandler(PathProvider owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
        switch (this.kind) {
            case 0:
                ArrayList paths = new ArrayList();
                try {
                    paths.add(0, owner.context.getCacheDir().getPath());
                } catch (Throwable e) {
                    // The error value replaces the whole list, so the reply carries
                    // Log2.wrapError's result in place of a path.
                    paths = Log2.wrapError(e);
                }
                reply.reply(paths);
                return;
            case 1:
                ArrayList filesPaths = new ArrayList();
                try {
                    Context context = owner.context;
                    File filesDir = context.getFilesDir();
                    // When getFilesDir gives null, the code builds a "files" folder under the data
                    // directory Log2 returns, so the reply still holds a path string.
                    filesPaths.add(0, (filesDir == null ? new File(Log2.getDataDirectory(context), "files") : filesDir).getPath());
                } catch (Throwable e) {
                    filesPaths = Log2.wrapError(e);
                }
                reply.reply(filesPaths);
                return;
            case 2:
                ArrayList flutterPaths = new ArrayList();
                try {
                    Context context = owner.context;
                    // Context.getDir stores the folder as "app_" plus the name, so the null
                    // fallback on the next line builds "app_flutter" to point at the same place.
                    File flutterDir = context.getDir("flutter", Context.MODE_PRIVATE);
                    flutterPaths.add(0, (flutterDir == null ? new File(Log2.getDataDirectory(context), "app_flutter") : flutterDir).getPath());
                } catch (Throwable e) {
                    flutterPaths = Log2.wrapError(e);
                }
                reply.reply(flutterPaths);
                return;
            case 3:
                ArrayList cachePaths = new ArrayList();
                try {
                    cachePaths.add(0, owner.context.getCacheDir().getPath());
                } catch (Throwable e) {
                    cachePaths = Log2.wrapError(e);
                }
                reply.reply(cachePaths);
                return;
            case 4:
                ArrayList externalFilesPaths = new ArrayList();
                try {
                    File externalFilesDir = owner.context.getExternalFilesDir(null);
                    // getExternalFilesDir returns null when shared storage is unavailable; that
                    // case replies with a list holding null rather than an error.
                    externalFilesPaths.add(0, externalFilesDir != null ? externalFilesDir.getAbsolutePath() : null);
                } catch (Throwable e) {
                    externalFilesPaths = Log2.wrapError(e);
                }
                reply.reply(externalFilesPaths);
                return;
            case 5:
                ArrayList externalCachePaths = new ArrayList();
                try {
                    ArrayList cacheDirs = new ArrayList();
                    // Entries for unavailable volumes come back null and are skipped, so the inner
                    // list can be empty; the reply is a one-element list whose element is that
                    // list of absolute paths.
                    for (File cacheDir : owner.context.getExternalCacheDirs()) {
                        if (cacheDir != null) {
                            cacheDirs.add(cacheDir.getAbsolutePath());
                        }
                    }
                    externalCachePaths.add(0, cacheDirs);
                } catch (Throwable e) {
                    externalCachePaths = Log2.wrapError(e);
                }
                reply.reply(externalCachePaths);
                return;
            default:
                ArrayList storagePaths = new ArrayList();
                // message must be a list whose first element is a DirectoryType. This cast runs
                // outside the try, so a bad message throws instead of becoming an error reply.
                DirectoryType directoryType = (DirectoryType) ((ArrayList) message).get(0);
                try {
                    storagePaths.add(0, owner.getStoragePaths(directoryType));
                } catch (Throwable e) {
                    storagePaths = Log2.wrapError(e);
                }
                reply.reply(storagePaths);
                return;
        }
    }
}
