/*
 * Declares native recorder calls. initVideoRecorder returns a handle that the YUV and texture
 * input, start, stop, stop-flag and release calls take.
 */
package com.selbetix.bzmedia.recorder;

import com.selbetix.bzmedia.bean.VideoRecordParams;

public class VideoRecorder {


    public native long initVideoRecorder();

    public native long addYUV420Data(long handle,byte[] src,long timestamp);


    public native int updateTexture(long handle,int textureId, long timeStamp);


    public native int startRecord(long handle, VideoRecordParams videoRecordParams);

    public native int stopRecord(long handle);

    public native int setStopRecordFlag(long handle);

    public native void releaseRecorder(long handle);
}
