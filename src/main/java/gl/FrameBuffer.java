/*
 * The constructor creates an RGBA texture and a framebuffer that uses it as the colour attachment,
 * so it needs a current GL context. Draws between bind and unbind land in the texture, and
 * getTextureId passes the result on to other passes. The size is fixed; a different size needs a
 * new object.
 */
package gl;

import android.opengl.GLES20;

/** An offscreen GL framebuffer with one RGBA texture of a fixed size. */
public class FrameBuffer {
    private final int width;
    private final int height;
    private final int[] frameBuffer = new int[1];
    private final int[] texture = new int[1];
    private final int[] previous = new int[1];

    public FrameBuffer(int width, int height) {
        this.width = width;
        this.height = height;
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        // Null data allocates the storage without uploading any pixels.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // In GLES 2.0 a texture whose sides are not powers of two works only with clamp-to-edge
        // and no mipmaps, as set here.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture[0], 0);
        // Binds the default framebuffer, not the one that was bound before.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /** Draws into this buffer until unbind(), which brings back the buffer bound before. */
    public void bind() {
        // Saves the current binding so that unbind can restore it, even when this buffer is used
        // inside another.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
    }

    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0]);
    }

    public int getTextureId() {
        return texture[0];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Frees both GL objects; the ids are not cleared, so the object must not be bound or read
     * afterwards.
     */
    public void release() {
        GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
        GLES20.glDeleteTextures(1, texture, 0);
    }
}
