package com.privodex.gl.buffer;

import com.privodex.geometry.Size;

/**
 *
 * Class of buffer list.
 *
 */
public class GLBufferList {

    /**
     * Always returns Size.zero(); no list state backs it.
     */
    public Size getSize() {
        return Size.zero();
    }
}
