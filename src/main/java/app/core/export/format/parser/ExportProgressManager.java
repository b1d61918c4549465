/*
 * Parser contract: a caller can check isEnabled() and getSupportedFormats() before passing a
 * stream to parse().
 */
package app.core.export.format.parser;

import java.io.IOException;
import java.io.InputStream;

import app.core.export.format.ExportTypes.ExportFormat;
import app.core.export.format.ExportTypes.ExportTask;

/** Reads one kind of export file into an ExportTask. */
public interface ExportProgressManager {
    /**
     * The size comes in separately because the stream itself cannot report it.
     */
    ExportTask parse(ExportFormat format, InputStream in, long fileSize) throws IOException;

    ExportFormat[] getSupportedFormats();

    boolean isEnabled();
}
