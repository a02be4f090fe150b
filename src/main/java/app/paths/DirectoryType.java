/*
 * Storage directory kinds, each paired with the Environment directory name passed to
 * getExternalFilesDirs; ROOT's null asks for the root of the files directory.
 */
package app.paths;

import android.os.Environment;

/**
 * The storage directories of the path provider, in its order: index is the position.
 */
public enum DirectoryType {
    ROOT(null),
    MUSIC(Environment.DIRECTORY_MUSIC),
    PODCASTS(Environment.DIRECTORY_PODCASTS),
    RINGTONES(Environment.DIRECTORY_RINGTONES),
    ALARMS(Environment.DIRECTORY_ALARMS),
    NOTIFICATIONS(Environment.DIRECTORY_NOTIFICATIONS),
    PICTURES(Environment.DIRECTORY_PICTURES),
    MOVIES(Environment.DIRECTORY_MOVIES),
    DOWNLOADS(Environment.DIRECTORY_DOWNLOADS),
    DCIM(Environment.DIRECTORY_DCIM),
    DOCUMENTS(Environment.DIRECTORY_DOCUMENTS);

    /**
     * Reordering the constants changes every index.
     */
    public final int index = ordinal();
    public final String directory;

    DirectoryType(String directory) {
        this.directory = directory;
    }
}
