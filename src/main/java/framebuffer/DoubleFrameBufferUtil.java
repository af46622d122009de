package framebuffer;

import gl.FrameBuffer;

/**
 * Two framebuffers used in turn, so a pass can read the texture the previous pass drew while it
 * draws into the other one. They are made again when the size asked for changes.
 */
public class DoubleFrameBufferUtil {
    private final FrameBuffer[] buffers = new FrameBuffer[2];
    private int next = 0;

    public FrameBuffer getFrameBuffer(int width, int height) {
        FrameBuffer buffer = buffers[next];
        if (buffer == null || buffer.getWidth() != width || buffer.getHeight() != height) {
            // Deleting and making GL objects needs the GL context current on this thread.
            if (buffer != null) buffer.release();
            buffer = new FrameBuffer(width, height);
            buffers[next] = buffer;
        }
        // Calls hand out buffers 0, 1, 0, 1…, so a buffer is only good until the next-but-one
        // call, which returns it again.
        next = 1 - next;
        return buffer;
    }

    public void release() {
        for (int i = 0; i < buffers.length; i++) {
            if (buffers[i] != null) buffers[i].release();
            buffers[i] = null;
        }
    }
}
