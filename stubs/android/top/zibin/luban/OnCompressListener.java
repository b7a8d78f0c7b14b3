package top.zibin.luban;

// Stand-in for the Luban image compression library (not served by the registry): told on the main
// thread when a compression starts, and of the smaller file or the error.

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
