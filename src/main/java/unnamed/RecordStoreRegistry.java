/*
 * Tracks record store names by String hash code in two static Bundles. openStates maps a name to
 * "1" when it is known and closed and to "2" when it is open; it is seeded at class load from the
 * stores already on the device. openStores holds the open RecordStore objects. The stores call
 * markOpened and register on open, markClosed on close, and delete before removing a store, so
 * markOpened can tell whether openRecordStore must create. Names with equal hash codes share one
 * entry.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreRegistry
{
	private static Bundle openStates = new Bundle();
	private static Bundle openStores = new Bundle();

	static
	{
		synchronized( openStates )
		{
			String[] all = RecordStore.listRecordStores();
			if( null != all )
			{
				for( int a=0; a<all.length; a++ )
				{
					openStates.put( all[a].hashCode(), "1" );
				}
			}
		}
	}

	/**
	 * returns true if the store is about to be created.
	 */
	public static boolean markOpened( final String sName )
	{
		synchronized( openStates )
		{
			if( openStates.containsKey( sName.hashCode() ) )
			{
				// opening, existing
				openStates.put( sName.hashCode(), "2" );
				return false;
			}
			else
			{
				// creating
				openStates.put( sName.hashCode(),"2" );
				return true;
			}
		}
	}

	/**
	 * forgets the store, so that a later open counts as a create.
	 */
	public static void delete( final String sName )
	{
		synchronized( openStates )
		{
			openStates.remove( sName.hashCode() );
		}
	}

	public static void markClosed( final String sName )
	{
		synchronized( openStates )
		{
			if( openStates.containsKey( sName.hashCode() ) )
			{
				openStates.put( sName.hashCode(), "1" );
			}
			else
			{
				// Both branches store "1", so a name first seen at close also becomes known.
				openStates.put( sName.hashCode(),"1" );
			}
		}

		synchronized( openStores )
		{
			openStores.remove( sName.hashCode() );
		}
	}

	public static void register( final RecordStore store )
	{
		synchronized( openStores )
		{
			try {
				openStores.put( store.getName().hashCode(), store );
			} catch( RecordStoreNotOpenException e ) {
				// getName fails on a store that is not open, so such a store is left out of
				// openStores.
				e.printStackTrace();
			}
		}
	}

}
