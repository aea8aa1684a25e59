/*
 * Holds the state of one file transfer with a contact: the peer, the file name and size, the
 * progress stage and byte count, plus a lazily opened local file. The first constructor reads the
 * name and size from an existing local file and sets status 1. The second takes them from the peer
 * and sets status 2. Stage and byte updates refresh an attached item, and closeStreams releases
 * the file so that a later stream call reopens it.
 */
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class FileTransfer {

	private String jid = "";
	private String fileName = "";
	private int fileSize;
	private TabGroupInfo contact;
	private String localPath = "";
	private FileConnection fileConnection;
	private InputStream inputStream;
	private OutputStream outputStream;
	private String description = "";
	private int sequence;
	private int status;
	private int stage;
	private int bytes;
	private FileTransferItem listener;

	public FileTransfer(final String jid, final TabGroupInfo contact, final String localPath, final String description) throws Throwable {
		this.jid = jid;
		this.contact = contact;
		this.localPath = localPath;
		openFile();
		fileName = fileConnection.getName();
		fileSize = (int) fileConnection.fileSize();
		this.description = description;
		status = 1;
		stage = 1;
	}

	public FileTransfer(final String jid, final TabGroupInfo contact, final String fileName, final int fileSize, final String description) {
		this.jid = jid;
		this.contact = contact;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.description = description;
		status = 2;
		stage = 1;
	}

	public final void setListener(final FileTransferItem listener) {
		this.listener = listener;
	}

	/**
	 * The stage and byte setters call this so an attached item redraws; with no listener, the
	 * change is only stored.
	 */
	private void notifyListener() {
		if (listener != null) {
			listener.refresh();
		}
	}

	public final int getStatus() {
		return status;
	}

	public final void setStage(final int stage) {
		this.stage = stage;
		notifyListener();
	}

	public final int getStage() {
		return stage;
	}

	public final void setBytes(final int bytes) {
		this.bytes = bytes;
		notifyListener();
	}

	public final int getBytes() {
		return bytes;
	}

	/**
	 * Returns the current value and then increments it, so the first call yields 0 and the next
	 * yields 1.
	 */
	public final int nextSequence() {
		return sequence++;
	}

	public final String getDescription() {
		return description;
	}

	public final void setDescription(final String description) {
		this.description = description;
	}

	public final String getJid() {
		return jid;
	}

	public final String getFileName() {
		return fileName;
	}

	public final int getFileSize() {
		return fileSize;
	}

	public final TabGroupInfo getContact() {
		return contact;
	}

	public final void setLocalPath(final String localPath) {
		this.localPath = localPath;
	}

	public final String getLocalPath() {
		return localPath;
	}

	/**
	 * Caches the connection, so a path set with setLocalPath after the first call takes effect
	 * only once closeStreams has cleared it.
	 */
	public final FileConnection openFile() throws Throwable {
		if (fileConnection == null) {
			fileConnection = (FileConnection) Connector.open(
					"" +
					"file://" + localPath +
					"");
		}
		return fileConnection;
	}

	public final InputStream getInputStream() throws Throwable {
		if (inputStream == null) {
			openFile();
			inputStream = fileConnection.openInputStream();
		}
		return inputStream;
	}

	/**
	 * Opening for writing replaces any file at localPath: an existing file is deleted and a new
	 * empty one is created before the stream opens.
	 */
	public final OutputStream getOutputStream() throws Throwable {
		if (outputStream == null) {
			openFile();
			if (fileConnection.exists()) {
				fileConnection.delete();
			}
			fileConnection.create();
			outputStream = fileConnection.openOutputStream();
		}
		return outputStream;
	}

	public final void closeStreams() {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (final Throwable e) {
			}
			inputStream = null;
		}
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (final Throwable e) {
			}
			outputStream = null;
		}
		if (fileConnection != null) {
			try {
				fileConnection.close();
			} catch (final Throwable e) {
			}
			fileConnection = null;
		}
	}

}
