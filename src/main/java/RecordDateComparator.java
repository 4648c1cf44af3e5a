/*
 * Orders record-store records by a long stored right after a leading int, newest first.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordComparator;

public class RecordDateComparator implements RecordComparator {
	public int compare(byte[] rec1, byte[] rec2) {
		int result = 0;
 
		try {
			ByteArrayInputStream bais1 = new ByteArrayInputStream(rec1);
			DataInputStream dis1 = new DataInputStream(bais1);
			// Skips the leading int, so the date is the second field of each record.
			dis1.readInt();
			long date1 = dis1.readLong();
			dis1.close();
			bais1.close();
 
			ByteArrayInputStream bais2 = new ByteArrayInputStream(rec2);
			DataInputStream dis2 = new DataInputStream(bais2);
			dis2.readInt();
			long date2 = dis2.readLong();
 
			// Newer records sort first
			if (date1 < date2) {
				result = RecordComparator.FOLLOWS;
			}
			else if (date1 > date2) {
				result = RecordComparator.PRECEDES;
			}
 
			dis2.close();
			bais2.close();
		}
		catch (Exception e) {
			// On a read failure result stays 0, so the two records count as equivalent.
			e.printStackTrace();
		}
 
		return result;
	}
}
