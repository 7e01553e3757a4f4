package com.galleno.lib.event;

/**
 * Told how the environment's file publishes end: one event when all files of a publish are
 * uploaded, one when an upload fails.
 */
public interface SessionSubscriber {

    void onFilePublished(StatusEvent event);

    void onRequestError(RequestErrorEvent event);

    /**
     * Posted when every file of a publish has been uploaded.
     */
    class StatusEvent {
        private int id;
        private int seqId;

        /**
         * @param id    the publish's file type
         * @param seqId the id of the record the files belong to
         */
        public StatusEvent(int id, int seqId) {
            this.id = id;
            this.seqId = seqId;
        }

        public int getId() {
            return id;
        }

        public int getSeqId() {
            return seqId;
        }
    }

    /**
     * Posted when uploading a file of a publish failed.
     */
    class RequestErrorEvent {
        private int id;
        private int seqId;
        private String errorFilePath;
        private int errorType;
        private String errorMessage;

        public RequestErrorEvent(int id, int seqId, String errorFilePath, int errorType, String errorMessage) {
            this.id = id;
            this.seqId = seqId;
            this.errorFilePath = errorFilePath;
            this.errorType = errorType;
            this.errorMessage = errorMessage;
        }

        public int getId() {
            return id;
        }

        public int getSeqId() {
            return seqId;
        }

        public String getErrorFilePath() {
            return errorFilePath;
        }

        public int getErrorType() {
            return errorType;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
