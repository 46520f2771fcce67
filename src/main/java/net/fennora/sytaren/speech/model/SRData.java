package net.fennora.sytaren.speech.model;

import androidx.annotation.NonNull;

/**
 * One recognition result: the text heard and what the engine understood of it (its focus, e.g.
 * "music" or "cmd", the action and the named objects). rc is the engine's result code (0 = ok).
 */
public class SRData {
    private int rc;
    @NonNull
    private String rawText = "";
    private String realRawText;
    private ASR_Result result;
    /**
     * Set on results that the app injects itself rather than hears.
     */
    public boolean isFakeResult;

    public int getRc() {
        return rc;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    @NonNull
    public String getRawText() {
        return rawText;
    }

    public void setRawText(String rawText) {
        this.rawText = rawText == null ? "" : rawText;
    }

    /**
     * The text as heard before any rewriting, else the raw text.
     */
    @NonNull
    public String getRealRawText() {
        return realRawText != null ? realRawText : rawText;
    }

    public void setRealRawText(String realRawText) {
        this.realRawText = realRawText;
    }

    public ASR_Result getResult() {
        return result;
    }

    public void setResult(ASR_Result result) {
        this.result = result;
    }

    /**
     * The domain the text was understood in, or null when nothing was understood.
     */
    public String getFocus() {
        return result == null ? null : result.getFocus();
    }

    public boolean isFakeResult() {
        return isFakeResult;
    }

    @NonNull
    @Override
    public String toString() {
        return "SRData{rc=" + rc + ", rawText='" + rawText + "', focus=" + getFocus() + "}";
    }

    public static class ASR_Result {
        private String focus;
        private Action action;
        private ResultObject resultObject;

        public String getFocus() {
            return focus;
        }

        public void setFocus(String focus) {
            this.focus = focus;
        }

        public Action getAction() {
            return action;
        }

        public void setAction(Action action) {
            this.action = action;
        }

        public ResultObject getResultObject() {
            return resultObject;
        }

        public void setResultObject(ResultObject resultObject) {
            this.resultObject = resultObject;
        }
    }

    public static class Action {
        private String operation;

        public String getOperation() {
            return operation;
        }

        public void setOperation(String operation) {
            this.operation = operation;
        }
    }

    /**
     * The objects named in the text: song, singer, category, topic, program, the source to play
     * from, and the instruction type (e.g. "PLAY", "NEXT").
     */
    public static class ResultObject {
        private String name;
        private String singer;
        private String song;
        private String category;
        private String topic;
        private String program;
        private String playbackSource;
        private String intType;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSinger() {
            return singer;
        }

        public void setSinger(String singer) {
            this.singer = singer;
        }

        public String getSong() {
            return song;
        }

        public void setSong(String song) {
            this.song = song;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public String getProgram() {
            return program;
        }

        public void setProgram(String program) {
            this.program = program;
        }

        public String getPlaybackSource() {
            return playbackSource;
        }

        public void setPlaybackSource(String playbackSource) {
            this.playbackSource = playbackSource;
        }

        public String getIntType() {
            return intType;
        }

        public void setIntType(String intType) {
            this.intType = intType;
        }
    }
}
