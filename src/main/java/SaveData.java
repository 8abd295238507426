import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// store high scores and level progress across sessions
// ////////////////////////////////////////////////////////////////////////////

public final class SaveData
{		   			
	// recordstore component
	// ////////////////////////////////////////////////////////////////////////////

	private RecordStore store = null;
	/**
	 * These default scores are written when the store is new. The table must hold exactly 4
	 * entries because records 1 to 4 are mapped to indexes 0 to 3.
	 */
	public static int[] scores = new int[]  
    {
		20,
		17,
		16,
		14
    };
	
	// start off with default names - overwritten by loadScores when records exist
	
	public static byte[][] entryNames = new byte[][]
	{
		{			
			45,
			33,
			46,
			42,
			53,
		},
		{			
			50,
			33,
			40,
			53,
			44,
		},
		{			
			35,
			44,
			33,
			50,
			43,
		},
		{			
			51,
			40,
			41,
			54,
			33,
		}
    };

	// variables for storing progress across levels 
	// ////////////////////////////////////////////////////////////////////////////

   private int level = 1;							// level achieved (start at 1)
   /**
    * One entry per level, and the fifth record is written as level followed by these 5 ints, 24
    * bytes in all.
    */
   public int[] stars = new int[5]; 				// stars per level, start at 0

	// constructor: create the record store or load from it
	// ////////////////////////////////////////////////////////////////////////////
	
	public SaveData()
	{
		try
		{
			store = RecordStore.openRecordStore("GERecord", true);
			// An empty store gets the defaults written. Otherwise saved values replace the
			// defaults. Every failure is swallowed, so the defaults stay in place.
			if (store.getNumRecords() == 0) // no records
			{
				saveScores();
				saveProgress();
			}
			else // records
			{
				loadScores();
				loadProgress();
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}
	
	// save scores
	// ////////////////////////////////////////////////////////////////////////////
	
	public final void saveScores() 
	{ 
		// one record per table entry: score followed by name bytes
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(byteArrayOutputStream);
		byte[] record = null;

		try
		{
			// 'false' = do not create the store if it is missing
			store = RecordStore.openRecordStore("GERecord", false);
				
			// sort out score order and write record (for empty case or update case)
			// ////////////////////////////////////////////////////////////////////////////
			
			sortScores();		// sort high score table descending
			// Records are added in order, so index j lands in record j+1. Scores have to be
			// written before progress so that progress becomes record 5.
			if (store.getNumRecords() == 0)   // no record for high scores?
			{
				for (int j = 0; j <= 3; j++)  // save scores array and name array in arrays
				{
					// indexes 0 .. 3 => records 1 .. 4
					dos.writeInt(scores[j]);
					dos.write(entryNames[j]);
					record = byteArrayOutputStream.toByteArray();
					store.addRecord(record, 0, record.length);
					byteArrayOutputStream.reset();
					// reset comes before flush. DataOutputStream does not buffer here, so every
					// record holds only its own entry.
					dos.flush(); /* flush output stream */
				}
			}
			else		// records exist
			{
				
				// write score list to record (for update case)
				// ////////////////////////////////////////////////////////////////////////////
				
				for (int j = 0; j <= 3; j++)
				{
					// indexes 0 .. 3 => records 1 .. 4
					dos.writeInt(scores[j]);
					dos.write(entryNames[j]);
					record = byteArrayOutputStream.toByteArray();
					// Record IDs begin at 1, so entry j goes to record j+1.
					store.setRecord(j+1, record, 0, record.length); 
					byteArrayOutputStream.reset();
					dos.flush(); /* flush output stream */
				}
			}
		}
		catch (Exception e)  // any errors at all
		{
			// keep the current values if saving fails
		}

		try
		{
			// close the streams and the recordstore
			byteArrayOutputStream.close();
			dos.close();
			store.closeRecordStore();
		}
		catch (Exception ex)
		{
		}
	}
	
	// load scores
	// ////////////////////////////////////////////////////////////////////////////
	   	
	public final void loadScores()
   {		
		try
		{
			store = RecordStore.openRecordStore("GERecord", false);
			store.closeRecordStore();
		} 
	   catch (Exception e)
	   {
      }
 		
		// A fixed 100-byte buffer, so a record longer than that makes getRecord throw.
		byte[] record = new byte[100];
		ByteArrayInputStream byteArrayIn = new ByteArrayInputStream(record);
		DataInputStream dis = new DataInputStream(byteArrayIn);
	   
       try
       {
			// 'false' = do not create the store if it is missing
			store = RecordStore.openRecordStore("GERecord", false);
	
			if (store.getNumRecords() > 0 ) // records found
			{
			    // load scores and names from the score records
				for (int recordIndex = store.getNumRecords() - 2; recordIndex >= 0; recordIndex--)
			    {
					store.getRecord( recordIndex+1, record, 0);
					scores[recordIndex] = dis.readInt();
					// The name length is the record size less the 4-byte score int.
					entryNames[recordIndex] = new byte[store.getRecordSize(recordIndex+1) - 4];  
					dis.read(entryNames[recordIndex]);
					// Rewinds the stream over the shared buffer so the next record is read from
					// offset 0.
					byteArrayIn.reset();
			    }
			}
       }
       catch (Exception e)
       {
    	   System.out.println("" + e); 
       }
       finally
       {
	       try
	       {
			// close the streams and the recordstore
			byteArrayIn.close();
			dis.close();
			store.closeRecordStore();   
	       }
	       catch (Exception ex)
	       {
	       }
       }
	}
	
	// sort score table descending
	// ////////////////////////////////////////////////////////////////////////////

	private static void sortScores()
	{
		int tempScore = 0;					  // for score sorter
		byte[] tempName = null;
		// A selection-style swap sort in descending order that keeps each name with its score.
		// Equal scores keep their relative order.
		for (int j = 0; j < 4; j++)
		{
		   for (int i = j; i < 4; i++)
		   {
		      if (scores[i] > scores[j])      // compare ints
		      {
		         tempScore = scores[j];
		         scores[j] = scores[i];
		         scores[i] = tempScore;
		         tempName = entryNames[j];
		         entryNames[j] = entryNames[i];
		         entryNames[i] = tempName;
		      }
		   }
		}
	}
	
	// the following deals with creating/saving/overwriting and loading current level
	// and number of stars in each level
	// ////////////////////////////////////////////////////////////////////////////

    private void saveProgress() 
	{ 
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(byteArrayOutputStream);
		byte[] record = null;

		try 
		{
			// 'false' = do not create the store if it is missing
			store = RecordStore.openRecordStore("GERecord", false);
				
			dos.writeInt(level);
			for (int j = 0;  j < stars.length; j++)
			{
				dos.writeInt(stars[j]);
			}
			
			record = byteArrayOutputStream.toByteArray(); 
	
			// Exactly 4 records means progress has not been stored yet, so this adds record 5. Any
			// other count expects record 5 to exist.
			if (store.getNumRecords() == 4) // only the 4 score records exist
			{
				store.addRecord(record, 0, record.length);   // create 5th record
			}
			else				// records exist
			{
				store.setRecord(5, record, 0, record.length); 
			}
			
			byteArrayOutputStream.reset();	
			dos.flush(); /* flush output stream */
		}
		catch (Exception e)  // any errors at all
		{
			// keep the current values if saving fails
		}

		try
		{
			// close the streams and the recordstore
			byteArrayOutputStream.close();
			dos.close();
			store.closeRecordStore();
		}
		catch (Exception ex)
		{
		}
	}  
	
    // //////////////////////////////////////////////////////////////////////////////

	private void loadProgress()
	{		

		byte[] record = new byte[100];
      ByteArrayInputStream byteArrayIn = new ByteArrayInputStream(record);
      DataInputStream dis = new DataInputStream(byteArrayIn);

      try
      {
			// 'false' = do not create the store if it is missing
			store = RecordStore.openRecordStore("GERecord", false);
			
			// load progress here to level variable
			if (store.getNumRecords() > 0 ) // records found
			{
				// Progress is always record 5. A store holding only score records throws here,
				// which is caught, and the default progress is kept.
				store.getRecord(5, record, 0);

				// read through record entry for level and progress
				level = dis.readInt();
				for (int j = 0; j < stars.length; j++)
				{
					stars[j] = dis.readInt();
				}
				
				byteArrayIn.reset();	
			}
     }
     catch (Exception e)
     {
 	     System.out.println("record" + e);
     }
     finally
     {
         
	     try
	     {
			// close the streams and the recordstore
			byteArrayIn.close();
			dis.close();
			store.closeRecordStore();   
	     }
	     catch (Exception ex)
	     {
	     }
      }
   }

	// record stars for the finished level and save to recordstore
	// ////////////////////////////////////////////////////////////////////////////

    public final void recordStars()
	{
	     // record number of stars earned in level; level keeps the highest stage reached
         if (GameScreen.stage > level) level = GameScreen.stage;
		// stage-2 indexes stars, so stage must be between 2 and 6. Only the first nonzero score
		// for a level is kept.
		if (stars[GameScreen.stage-2] == 0) stars[GameScreen.stage-2] = ShipScreen.levelScore;
	     saveProgress();
	}

	// set unlocked stages to highest level gained from saved progress
	// ////////////////////////////////////////////////////////////////////////////

    public final void publishLevel()
	{
	     // issue unlocked stage number for the level selection
        GameScreen.unlockedStages = level;
	}

	// clears stars from the current level on and saves progress
	// ////////////////////////////////////////////////////////////////////////////

    public final void clearStarsFromLevel()
	{
       // Clears from index level-1 up to the end, so GameScreen2.level must be between 1 and 5 to
       // stay in bounds.
       for (int i = GameScreen2.level-1; i < 5; i++) stars[i] = 0;
	     saveProgress();
	}
}
