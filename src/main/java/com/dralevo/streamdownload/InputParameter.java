/*
 * Holds a base URL, a relative URL and a download file path in final fields. They are set only
 * through the Builder, which takes all three at once.
 */
package com.dralevo.streamdownload;

/** *  This class is used to collect input parameters*/
public class InputParameter {
    private final String baseUrl;
    private final String relativeUrl;
    private final String downloadFilePath;


    /**
     * Copies the builder's values, so changing that builder afterwards does not affect this
     * object.
     */
    public InputParameter(Builder builder) {
        this.baseUrl=builder.baseUrl;
        this.relativeUrl = builder.relativeUrl;
        this.downloadFilePath = builder.downloadFilePath;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    public String getRelativeUrl() {
        return relativeUrl;
    }

    public static class Builder {
        String baseUrl;
        String relativeUrl;
        String downloadFilePath;

        public Builder(String baseUrl, String relativeUrl, String downloadFilePath) {
            this.baseUrl=baseUrl;
            this.relativeUrl = relativeUrl;
            this.downloadFilePath = downloadFilePath;
        }

        public InputParameter build() {
            return new InputParameter(this);
        }
    }
}
