package com.zhihu.matisse.internal.entity;

// Stand-in for the Matisse picker library (not served by the registry): where a photo taken in the
// picker would be stored (public or private storage, the FileProvider authority, a sub-directory).
public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
