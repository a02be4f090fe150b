/*
 * Immutable value naming a bundle path, an optional library path and a function name, with
 * equality and hashing based only on bundle path and function name.
 */
package app.dart;

public final class DartEntrypoint {
    public final String bundlePath, functionName;
    public final String libraryPath;

    public DartEntrypoint(String bundlePath, String functionName) {
        // Library path is left null when not given.
        this(bundlePath, null, functionName);
    }

    public DartEntrypoint(String bundlePath, String libraryPath, String functionName) {
        this.bundlePath = bundlePath;
        this.libraryPath = libraryPath;
        this.functionName = functionName;
    }

    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        } else if(other !=null && this.getClass() == other.getClass()) {
            DartEntrypoint entrypoint = (DartEntrypoint)other;
            // Library path is ignored, so entrypoints differing only in it compare equal; a null
            // bundle path on this object throws NullPointerException.
            return this.bundlePath.equals(entrypoint.bundlePath) && this.functionName.equals(entrypoint.functionName);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = this.bundlePath.hashCode();
        hash = hash * 31 + this.functionName.hashCode();
        return hash;
    }

    @Override
    public String toString() {
        return "DartEntrypoint( bundle path: " + this.bundlePath + ", function: " + this.functionName + " )";
    }
}
