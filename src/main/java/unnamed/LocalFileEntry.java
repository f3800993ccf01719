package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class LocalFileEntry extends FileEntry
{
    private FileConnection connection;
    
    @Override
    public final void write(final ByteBuffer byteBuffer) {
        try {
            if (this.connection == null) {
                // The connection is opened read-write only if open was not called first.
                this.connection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(this.path).toString(), Connector.READ_WRITE);
            }
            // A missing file is created before writing; an existing one is emptied, so no old bytes
            // stay past the new end.
            if (false == this.connection.exists()) {
                this.connection.create();
                this.connection.setWritable(true);
            }
            else {
                this.connection.truncate(0);
            }
            final OutputStream out = this.connection.openOutputStream();
            out.write(byteBuffer.data, 0, byteBuffer.count);
            out.flush();
            out.close();
            // Closing and clearing the field means the next call opens a new connection.
            this.connection.close();
            this.connection = null;
        }
        catch (Throwable thrown) {
            // Checked exceptions pass through unchanged even though the method declares none.
            throw sneakyThrow(thrown);
        }
    }
    
    @Override
    public final ByteBuffer read() {
        try {
            final ByteBuffer byteBuffer = new ByteBuffer();
            if (this.connection == null) {
                // The connection is opened read-only when none is held from an earlier open call.
                this.connection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(this.path).toString(), Connector.READ);
            }
            final InputStream in = this.connection.openInputStream();
            byteBuffer.readFrom(in);
            in.close();
            this.connection.close();
            this.connection = null;
            return byteBuffer;
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    @Override
    public final int size() {
        // The -1 set by the constructor means unknown, so the length is read once and kept; a file
        // that cannot be opened counts as 0, and that 0 is cached too.
        if (this.size == -1) {
            try {
                final FileConnection fileConnection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(this.path).toString(), Connector.READ);
                this.size = (int)fileConnection.fileSize();
                fileConnection.close();
            }
            catch (IOException ex) {
                this.size = 0;
            }
        }
        return this.size;
    }
    
    @Override
    public final void open(final int mode) {
        try {
            if (mode == Connector.READ) {
                this.connection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(this.path).toString(), Connector.READ);
                // Read mode also records the file size, so a later size() call needs no new
                // connection.
                this.size = (int)this.connection.fileSize();
            }
            else {
                this.connection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(this.path).toString(), Connector.READ_WRITE);
                this.connection.canWrite();
            }
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions unchanged without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
}
