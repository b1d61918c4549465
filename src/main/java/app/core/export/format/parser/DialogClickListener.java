/*
 * Reads one RAW record from a stream in a fixed order (id, timestamp, then length-prefixed
 * payload, name and description) and builds an export task from it. Each length is checked against
 * the file size before its bytes are read.
 */
package app.core.export.format.parser;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import app.core.export.format.ExportTypes.ExportFormat;
import app.core.export.format.ExportTypes.ExportTask;
import app.core.export.format.ExportTypes.ExportTaskImpl;
import app.core.export.format.stream.StreamUtils;

public class DialogClickListener implements ExportProgressManager {

	private static final ExportFormat[] supportedFormats = { ExportFormat.RAW };

	protected DialogClickListener() {
	}

	@Override
	public ExportTask parse(ExportFormat format, InputStream in, long fileSize) throws IOException {
		BigInteger id = StreamUtils.readBigInteger(in);
		long timestamp = StreamUtils.readLong(in);
		// The length is read and bounded before the byte read, so a corrupt prefix fails here.
		byte[] payload = StreamUtils.readBytes(in, checkLength(StreamUtils.readLong(in), fileSize));
		long nameLength = checkLength(StreamUtils.readLong(in), fileSize);
		// Decodes with the platform default charset.
		String name = new String(StreamUtils.readBytes(in, nameLength));
		long descriptionLength = checkLength(StreamUtils.readLong(in), fileSize);
		String description = new String(StreamUtils.readBytes(in, descriptionLength));
		ExportTaskImpl rawTask = new ExportTaskImpl(fileSize, id);
		rawTask.setPayload(timestamp, payload);
		rawTask.setName(name);
		rawTask.setDescription(description);
		return rawTask;
	}

	private static long checkLength(long length, long fileSize) throws IOException {
		// A negative fileSize leaves only the sign check; with fileSize 100, a length of 500
		// throws.
		if (length < 0 || (fileSize >= 0 && length > fileSize)) {
			throw new IOException("Invalid length: " + length);
		}
		return length;
	}

	@Override
	public ExportFormat[] getSupportedFormats() {
		// Returns a copy so callers cannot alter the shared array.
		return supportedFormats.clone();
	}

	@Override
	public boolean isEnabled() {
		return false;
	}
}
