package settings;

/**
 * File extension and MediaRecorder output format of a call recording.
 */
public class RecordingOptions {

    public final String fileExtension;
    /**
     * A MediaRecorder.OutputFormat constant, for example AMR_NB.
     */
    public final int outputFormat;

    public RecordingOptions(String fileExtension, int outputFormat) {
        this.fileExtension = fileExtension;
        this.outputFormat = outputFormat;
    }
}
