/*
 * Keeps an RMS record store whose records hold zlib-compressed bytes. Every write path ends in
 * writeBytes, which deflates at best compression before addRecord or setRecord, and every read
 * path inflates the stored record again. open must run before any record call. open, close and
 * flush also update RecordStoreRegistry, so it knows whether a name exists or is open. saveFrom
 * has a Persistable write into a Config, which is then serialized and compressed, and loadFrom
 * reverses that order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import com.jcraft.jzlib.InflaterInputStream;
import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZOutputStream;

public class CompressedRmsStore implements RecordStorage
{
	/**
	 * Null until open succeeds and again after close or flush; the record methods use it without a
	 * null check.
	 */
	private RecordStore store;

	public final void open( final String sName )
	{
		try
		{
			// Opening a second time closes the previous store first, and a failure there is
			// ignored so the new open still proceeds.
			if( null != store )
			{
				try {
					store.closeRecordStore();
				} catch( RecordStoreException e ) {}
			}
			// markOpened returns true only when the registry has never seen this name, so the
			// store is created just in that case and opening an unknown store otherwise fails.
			store = RecordStore.openRecordStore( sName, RecordStoreRegistry.markOpened( sName ) );
			RecordStoreRegistry.register( store );
		} catch( RecordStoreException e ) {
			throw new StorageException(e);
		}
	}

	public final void close()
	{
		try {
			if( null != store )
			{
				// The registry marks the name closed before the close call, so it counts as closed
				// even if closeRecordStore then throws.
				RecordStoreRegistry.markClosed( store.getName() );
				store.closeRecordStore();
				store = null;
			}
		} catch( RecordStoreException e ) {
		}
	}

	public final int size()
	{
		try {
			return store.getNumRecords();
		} catch( RecordStoreException e ) {
			throw new StorageException(e);
		}
	}

	public final byte[] readRecord( final long id )
	{
		try {
			// The id is narrowed to int for RMS, and the whole record is inflated into memory here
			// rather than on demand as in openStream.
			final byte[] bytes = store.getRecord( (int) id );
			final InflaterInputStream zins = new InflaterInputStream( new ByteArrayInputStream( bytes ) );
			final ByteBuffer content = new ByteBuffer();
			content.readFrom( zins );
			return content.toByteArray();
		} catch( RecordStoreException e ) {
			throw new StorageException(e);
		} catch( IOException e ) {
			throw new StorageException(e);
		}
	}

	public final ByteBuffer readObject( final long id )
	{
		try {
			final byte[] bytes = store.getRecord( (int) id );
			final InflaterInputStream zins = new InflaterInputStream( new ByteArrayInputStream( bytes ) );
			final ByteBuffer content = new ByteBuffer();
			content.readFrom( zins );
			// Returns the inflated buffer itself, without the toByteArray call readRecord makes.
			return content;
		} catch( RecordStoreException e ) {
			throw new StorageException(e);
		} catch( IOException e ) {
			throw new StorageException(e);
		}
	}

	public final void loadInto( final long id, final Serializable saveable ) throws IOException
	{
		saveable.read( openStream( id ) );
	}

	public final void loadFrom( final long id, final Persistable p ) throws IOException
	{
		final Config config = new Config();
		loadInto( id, config );
		p.readFrom( config );
	}

	public final DataInputStream openStream( final long recordId )
	{
		try {
			final byte[] bytes = store.getRecord( (int) recordId );

			// Inflation is lazy here, so corrupt data shows up as an IOException during later
			// reads, not as StorageException.
			return new DataInputStream( new InflaterInputStream( new ByteArrayInputStream( bytes ) ) );
		} catch( RecordStoreException e ) {
			throw new StorageException(e);
		} catch( IOException e ) {
			throw new StorageException(e);
		}
	}

	// compress, then write or rewrite the record
	public final long writeBytes( final long lRecordId, final byte[] bytesSource, final int cbStart, final int cbWrite )
	{
		try {
			final ByteBuffer zout = new ByteBuffer();
			final ZOutputStream zip = new ZOutputStream( zout, JZlib.Z_BEST_COMPRESSION );
			// finish() and close() must run before zout.count is read, or the compressed data would be
			// incomplete.
			zip.setFlushMode( JZlib.Z_FULL_FLUSH ); zip.write( bytesSource, cbStart, cbWrite ); zip.finish(); zip.close();
			// An id of -1 adds a new record and returns the id RMS assigns; any other id
			// overwrites that record and is returned unchanged.
			if( -1 != lRecordId ) {
				store.setRecord( (int) lRecordId, zout.data, 0, zout.count );
				return lRecordId;
			} else {
				return store.addRecord( zout.data, 0, zout.count );
			}
		} catch( RecordStoreException e ) {
			throw new StorageException(e);
		} catch( IOException e ) {
			throw new StorageException(e);
		}
	}

	public final long writeObject( final long lRecordId, final ByteBuffer buffer )
	{
		return writeBytes( lRecordId, buffer.data, 0, buffer.count );
	}

	public final long saveInto( final long lRecordId, final Serializable saveable ) throws IOException
	{
		final ByteBuffer buffer = new ByteBuffer();
		// The object is serialized into memory first so the whole payload is compressed in a
		// single writeBytes call.
		saveable.write( new DataOutputStream( buffer ) );
		return writeObject( lRecordId, buffer );
	}

	public final long saveFrom( final long lRecordId, final Persistable persistable ) throws IOException
	{
		final Config config = new Config();
		persistable.writeTo( config );
		return saveInto( lRecordId, config );
	}

	// delete a record by id
	public final void deleteRecord( final long id )
	{
		try {
			store.deleteRecord( (int) id );
		} catch( RecordStoreException e ) {
			throw new StorageException(e);
		}
	}

	// closes the store and deletes it from the device
	public final void flush()
	{
		// Calling flush on a store that is not open does nothing.
		if( null == store ) return;

		String sName = null;
		try {
			sName = store.getName();
			store.closeRecordStore();
		} catch( RecordStoreException e ) {
		} finally {
			// Cleared in finally so the instance counts as closed even when closeRecordStore
			// throws.
			store = null;
		}

		try {
			if( null != sName )
			{
				// Dropping the registry entry first means a later open of this name passes true
				// and recreates the store.
				RecordStoreRegistry.delete( sName );
				RecordStore.deleteRecordStore( sName );
			}
		} catch( RecordStoreException e )
		{
			throw new StorageException(e);
		}
	}
}
