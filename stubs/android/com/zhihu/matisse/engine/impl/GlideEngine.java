package com.zhihu.matisse.engine.impl;

// Stand-in for the Matisse picker library (not served by the registry): the image engine the
// callers hand to imageEngine(..). The platform picker draws its own thumbnails, so it has no work.
public class GlideEngine {
}
