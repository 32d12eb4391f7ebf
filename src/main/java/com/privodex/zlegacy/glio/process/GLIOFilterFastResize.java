/*
 * Returns outputSize whenever it differs from the input size, so the default 0x0 applies to any
 * non-empty input.
 */
package com.privodex.zlegacy.glio.process;

import com.privodex.geometry.Size;

public class GLIOFilterFastResize extends GLIOFilter {

    Size outputSize = new Size(0, 0);

    @Override
    public Size outputBufferSizeWithInputBufferSize(Size inputSize) {
        return !this.outputSize.equals(inputSize)
                ? this.outputSize
                : inputSize;
    }
}
