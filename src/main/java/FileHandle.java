/*
 * Holds the name, size, description and progress of one file transfer, and owns the file
 * connection and streams used to read or write it. The first constructor describes an existing
 * local file. It opens the connection at once to read the file's name and size, and sets state 1.
 * The second constructor describes a file known only by name and size, sets state 2, and opens
 * nothing until a path is set and a stream is requested. Streams and the connection are opened on
 * demand and cached, and close() releases them.
 */
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class FileHandle {
    
    private String location;
    private String fileName;
    private String filePath;
    private int fileSize;
    private String description;
    
    /**
     * Counter handed out by nextSequence, starting at 0.
     */
    private int sequence;
    
    private ContactInfo owner;
    
    private TransferObserver observer;
    
    private InputStream inputStream;
    private OutputStream outputStream;
    private FileConnection connection;
    
    private int state;
    
    private int progress;
    private int total;
    
    public FileHandle(String location, ContactInfo owner, 
            String filePath, String description) throws Throwable {
        this.location = "";
        this.fileName = "";
        this.filePath = "";
        this.description = "";
        this.location = location;
        this.owner = owner;
        
        this.filePath = filePath;
        
        // The connection stays open after construction and is released only by close().
        openConnection();
        try {
            fileName = connection.getName();
            fileSize = (int) connection.fileSize();
        } catch (Throwable throwable) {
            // On failure the connection is released before the error is rethrown, so a failed
            // construction leaves nothing open.
            close();
            throw throwable;
        }
        
        this.description = description;
        this.state = 1;
        // Progress starts at 1 in both constructors, while total starts at 0.
        this.progress = 1;
    }
    
    public FileHandle(String location, ContactInfo owner, 
            String fileName, int fileSize, 
            String description) {
        this.location = "";
        this.fileName = "";
        this.filePath = "";
        this.description = "";
        this.location = location;
        this.owner = owner;
        
        this.fileName = fileName;
        this.fileSize = fileSize;
        
        this.description = description;
        this.state = 2;
        this.progress = 1;
    }

    public final void setObserver(TransferObserver observer) {
        this.observer = observer;
    }
    
    private void notifyObserver() {
        if (observer != null) {
            observer.transferUpdated();
        }
    }

    public final int getState() {
        return state;
    }

    /**
     * Each setter call notifies the observer when one is set. With no observer, the value is just
     * stored.
     */
    public final void setProgress(int progress) {
        this.progress = progress;
        
        notifyObserver();
    }

    public final int getProgress() {
        return progress;
    }
    
    

    public final void setTotal(int total) {
        this.total = total;
        
        notifyObserver();
    }

    public final int getTotal() {
        return total;
    }

    
    
    public final int nextSequence() {
        // Post-increment: the first call returns 0, the next returns 1, and so on.
        return sequence++;
    }
    
    public final String getDescription() {
        return description;
    }
    
    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getLocation() {
        return location;
    }

    public final String getFileName() {
        return fileName;
    }

    public final int getFileSize() {
        return fileSize;
    }

    public final ContactInfo getOwner() {
        return owner;
    }

    public final void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    
    public final String getFilePath() {
        return filePath;
    }
    
    public final FileConnection openConnection() throws Throwable {
        if (connection == null) {
            connection = (FileConnection) Connector.open("file://" + filePath);
        }
        return connection;
    }

    public final InputStream getInputStream() throws Throwable {
        if (inputStream == null) {
            openConnection();
            // Later calls return the same cached stream without reopening.
            inputStream = connection.openInputStream();
        }
        return inputStream;
    }

    public final OutputStream getOutputStream() throws Throwable {
        if (outputStream == null) {
            openConnection();
            // Any existing file is deleted and created again, so writing always starts from an
            // empty file.
            if (connection.exists()) {
                connection.delete();
            }
            connection.create();
            outputStream = connection.openOutputStream();
        }
        return outputStream;
    }
    
    public final void close() {
        
        // Streams are closed before the connection, and each failure is ignored so the remaining
        // resources still close. Every field is nulled, so a later getter reopens from scratch.
        if (inputStream != null) {
            
            try {
                
                inputStream.close();
                
            } catch (Throwable throwable) {
                
                // do nothing
            }

            inputStream = null;
        }
        
        if (outputStream != null) {
            
            try {
                
                outputStream.close();
                
            } catch (Throwable throwable) {
                
                // do nothing
            }

            outputStream = null;
        }
        
        if (connection != null) {
            
            try {
                
                connection.close();
                
            } catch (Throwable throwable) {
                
                // do nothing
            }

            connection = null;
        }
    }
    
    
}
