/*
 * Groups the format tag passed to a parser, the marker type parsers return, and the one concrete
 * result, which is created with its size and id and then filled in step by step as the file is
 * read.
 */
package app.core.export.format;

import java.math.BigInteger;

/** The export file formats a parser reads, and the task a parsed file describes. */
public class ExportTypes {

    public enum ExportFormat {
        RAW
    }

    public interface ExportTask {
    }

    /** A task read from a file: id, time stamp, payload, name and description. */
    public static class ExportTaskImpl implements ExportTask {
        private final long fileSize;
        private final BigInteger id;
        private long timestamp;
        private byte[] payload;
        private String name;
        private String description;

        public ExportTaskImpl(long fileSize, BigInteger id) {
            this.fileSize = fileSize;
            this.id = id;
        }

        /**
         * Time stamp and payload are stored in one call, so neither is ever set without the other.
         */
        public void setPayload(long timestamp, byte[] payload) {
            this.timestamp = timestamp;
            this.payload = payload;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
