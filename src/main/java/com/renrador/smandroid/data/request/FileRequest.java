package com.renrador.smandroid.data.request;

import com.renrador.smandroid.data.delegate.Delegate;
import com.renrador.smandroid.data.file.FilesProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.RandomStringUtils;

/**
 * Request that downloads a file into a temporary file with a random prefix.
 *
 */
public class FileRequest extends Request<File> {

	/**
	 * Create a file request that will download a file
	 * 
	 * @param urlSource
	 *            URL to the file specified as a string
	 */
	public FileRequest(String urlSource) {
		super(urlSource);
	}

	/**
	 * Create a file request that will download a file
	 * 
	 * @param urlSource
	 *            URL to the file specified as a string
	 * @param delegate
	 *            delegate to the file request
	 */
	public FileRequest(String urlSource, Delegate<File>... delegate) {
		super(urlSource, delegate);
	}

	@Override
	protected Response<File> decodeHttpResponse(InputStream inputStream)
			throws Exception {

		File fileTarget = null;

		OutputStream outputStream = null;
		try {
			// Each download gets its own randomly prefixed temporary file.
			fileTarget = FilesProvider.getInstance().getTempFile(getFilePrefix());
			outputStream = new FileOutputStream(fileTarget);
			IOUtils.copy(inputStream, outputStream);
		} finally {
			// Both streams are closed even when the copy fails. The exception still propagates,
			// and the caller turns it into a failed Response.
			IOUtils.closeQuietly(inputStream);
			IOUtils.closeQuietly(outputStream);
		}

		return new Response<File>(fileTarget);
	}

	private String getFilePrefix() {
		// The prefix is 12 characters from A-Z, a-z and 0-9, and a new one is made on every call.
		return RandomStringUtils.randomAlphanumeric(12);
	}

}
