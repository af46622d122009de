package gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

/** Draws a texture and then a bitmap (uploaded once) over it with alpha blending. */
public class BitmapFilter extends DrawProgram {
    private final DrawProgram overlay;
    /**
     * -1 means no bitmap; draw then shows only the base texture.
     */
    private int bitmapTexture = -1;

    public BitmapFilter(boolean flipVertical) {
        super(flipVertical);
        overlay = new DrawProgram(flipVertical);
    }

    /** The bitmap is copied into a texture, so the caller may recycle it afterwards. */
    public void setBitmap(Bitmap bitmap) {
        // The old texture is deleted first, so repeated calls leave no textures behind.
        if (bitmapTexture >= 0) TextureUtils.deleteTexture(bitmapTexture);
        bitmapTexture = TextureUtils.createTexture(bitmap);
    }

    @Override
    public void draw(int textureId) {
        super.draw(textureId);
        if (bitmapTexture < 0) return;
        GLES20.glEnable(GLES20.GL_BLEND);
        // Result = overlay × alpha + base × (1 − alpha): an alpha of 0.25 keeps 75% of the base.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        overlay.draw(bitmapTexture);
        // Blending is switched off again so later draws in the same context are unaffected.
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    @Override
    public void release() {
        super.release();
        overlay.release();
        if (bitmapTexture >= 0) TextureUtils.deleteTexture(bitmapTexture);
        bitmapTexture = -1;
    }
}
