/*
 * Offers the same RecordStorage operations as the compressed store but passes bytes to and from
 * RMS as they are, so the other class's read methods cannot decode these records. open must
 * precede any record call. open, close and flush keep RecordStoreRegistry in step with which names
 * exist. The object helpers serialize through Config into an in-memory buffer and write it with
 * writeBytes, and loadFrom decodes a record into a Config before handing it to the Persistable.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Stores each record's bytes in RMS unchanged. Ids are narrowed to int, and a RecordStoreException
 * from any call except close() surfaces as StorageException.
 */
public class RmsStore implements RecordStorage
{
	private RecordStore store;

	public final void open( final String sName )
	{
		try
		{
			if( null != store )
			{
				try {
					store.closeRecordStore();
				} catch( RecordStoreException e ) {}
			}

			// A true result from markOpened means the registry has never seen the name, and only
			// then is the store created.
			store = RecordStore.openRecordStore( sName, RecordStoreRegistry.markOpened( sName ) );
			RecordStoreRegistry.register( store );
		} catch( RecordStoreException e ) {
			e.printStackTrace();
			throw new StorageException(e);
		}
	}

	public final void close()
	{
		try {
			if( null != store )
			{
				RecordStoreRegistry.markClosed( store.getName() );
				store.closeRecordStore();
				// Reached only when closeRecordStore succeeds, while the registry was already
				// marked closed before that call.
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
			return store.getRecord( (int) id );
		} catch( RecordStoreException e ) {
			throw new StorageException(e);
		}
	}

	public final ByteBuffer readObject( final long id )
	{
		try {
			// Wraps the stored array in a ByteBuffer, with no inflation step.
			return new ByteBuffer( store.getRecord( (int) id ) );
		} catch( RecordStoreException e ) {
			throw new StorageException(e);
		}
	}

	public final void loadInto( final long id, final Serializable saveable ) throws IOException
	{
		try {
			final byte[] bytes = store.getRecord( (int) id );
			// Decodes straight from the record bytes, with no decompression.
			saveable.read( new DataInputStream( new ByteArrayInputStream( bytes ) ) );
		} catch( RecordStoreException e ) {
			// The failing id goes to stderr before the exception is rethrown.
			System.err.println( "id = " + id );
			throw new StorageException(e);
		}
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

			return new DataInputStream( new ByteArrayInputStream( bytes ) );
		} catch( RecordStoreException e ) {
			throw new StorageException(e);
		}
	}

	// write or rewrite the record
	public final long writeBytes( final long lRecordId, final byte[] bytesSource, final int cbStart, final int cbWrite )
	{
		try {
			// An id of -1 adds a new record and returns the id RMS assigns; any other id is
			// overwritten and returned as given. Only cbWrite bytes starting at cbStart are
			// stored.
			if( -1 != lRecordId ) {
				store.setRecord( (int) lRecordId, bytesSource, cbStart, cbWrite );
				return lRecordId;
			} else {
				return store.addRecord( bytesSource, cbStart, cbWrite );
			}
		} catch( RecordStoreException e ) {
			// This path keeps only a message naming the id, not the RecordStoreException as cause.
			throw new StorageException( "error saving to id [" + lRecordId + "]" );
		}
	}

	public final long writeObject( final long lRecordId, final ByteBuffer buffer )
	{
		return writeBytes( lRecordId, buffer.data, 0, buffer.count );
	}

	public final long saveInto( final long lRecordId, final Serializable saveable ) throws IOException
	{
		final ByteBuffer buffer = new ByteBuffer();
		// The whole object is serialized into memory first so the record is written in one call.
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
		if( null == store ) return;

		String sName = null;
		try {
			sName = store.getName();
			store.closeRecordStore();
		} catch( RecordStoreException e ) {
			e.printStackTrace();
		} finally {
			// Cleared in finally so the instance counts as closed even if closeRecordStore throws;
			// a close failure after getName is printed and the delete still goes ahead.
			store = null;
		}

		try {
			if( null != sName )
			{
				// Forgetting the name first makes a later open create the store anew.
				RecordStoreRegistry.delete( sName );
				RecordStore.deleteRecordStore( sName );
			}
		} catch( RecordStoreException e )
		{
			throw new StorageException(e);
		}
	}
}
