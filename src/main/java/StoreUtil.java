import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** Record store calls that deal with RecordStoreException themselves */
public final class StoreUtil
{
	/** Opens the store, creating it when it is missing; null when it can't be opened */
	public static RecordStore open(String name)
	{
		try
		{
			return RecordStore.openRecordStore(name, true);
		}
		catch(RecordStoreException error)
		{
			return null;
		}
	}

	/** 1 when the store holds no record */
	public static int isNew(RecordStore store)
	{
		try
		{
			if( store.getNumRecords() == 0 )
			{
				return 1;
			}
		}
		catch(RecordStoreException error)
		{
		}
		// Also 0 when the count can't be read, so a store that fails here is treated as holding
		// data.
		return 0;
	}

	public static void addRecord(RecordStore store, String text)
	{
		byte[] data = text.getBytes();
		try
		{
			// A failed write is dropped, and the caller can't tell.
			store.addRecord(data, 0, data.length);
		}
		catch(RecordStoreException error)
		{
		}
	}

	/** The record as text, empty when it can't be read */
	public static String readRecord(RecordStore store, int id)
	{
		try
		{
			// A missing id throws InvalidRecordIDException, a RecordStoreException, so it also
			// gives the empty string.
			return new String(store.getRecord(id));
		}
		catch(RecordStoreException error)
		{
		}
		return "";
	}

	public static void close(RecordStore store)
	{
		try
		{
			store.closeRecordStore();
		}
		catch(RecordStoreException error)
		{
		}
	}

	public static void delete(String name)
	{
		try
		{
			RecordStore.deleteRecordStore(name);
		}
		catch(RecordStoreException error)
		{
		}
	}
}
