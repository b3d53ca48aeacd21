/*
 * Keeps the best score of each of nine levels, plus sound and vibration flags, in one RMS record.
 * A lazily created shared instance loads the record when constructed, and every setScore or reset
 * writes the whole record back through encode.
 */
package unnamed;

import com.ixrodex.j2me.gfc.MIDletController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class HighScores 
{
	private static HighScores instance;
		
	private RecordStore store;
	
	/**
	 * Indexed by level minus one; -1 marks a level with no score.
	 */
	private int[] scores = new int[9];
	
	/**
	 * Bit 1 is sound and bit 2 vibration; 3 means both on until a stored record says otherwise.
	 */
	private int flags;
	
	public HighScores()
	{
		flags=3;
		load();
	}
	
	public int getScore(int level)
	{
		return scores[level-1];
	}
	
	public int[] getScores() {
		return scores;
	}

	/**
	 * Returns one past the index of the first -1 entry, so {5, 7, -1, ...} gives 3; with no -1 it
	 * returns 9.
	 */
	public int firstEmptySlot() {
		int i=0;		
		for (i=0; i<this.scores.length; i++) {
			if (this.scores[i]==-1) {
				i++;
				break;
			}	
		}
		return i;
	}
	
	public boolean isSoundOn() {
		return (flags&1)==1;
	}
	
	public boolean isVibrateOn() {
		return (flags&2)==2;
	}
	
	public static HighScores getInstance()
	{
		if (instance==null)
			instance=new HighScores();
		
		return instance;
	}
	
	public void load()
	{
		try
		{
			if( store==null )
				store = RecordStore.openRecordStore("SCORES", true);
			
			if( store!=null )
			{				
				if( store.getNumRecords()>0 ) {
					decode(store.getRecord(1));
				} else {
					for (int i=0; i<this.scores.length; ++i) {
						this.scores[i]=-1;
					}
				}
			}
		} catch( Exception e ) {}
	}
	
	public boolean save() 
	{
		boolean saved=false;
		if( store!=null )
		{
			byte[] data=encode();
			try 
			{
				// Record ID 1 is the first record added, so later saves overwrite that same
				// record.
				if (store.getNumRecords()==0) {
					store.addRecord(data, 0, data.length);
				} else {
					store.setRecord(1, data, 0, data.length);
				}
				saved=true;
			} catch (Exception e) {
				e.printStackTrace();
			}				
		}	
		return saved;
	}
	
	public void setScore(int level, int value)
	{
		this.scores[level-1]=value;
		save();
	}
	
	public void reset() {
		for (int i=0; i<this.scores.length; ++i) {
			this.scores[i]=-1;
		}	
		save();
	}
	// Exports the scores into a binary format.
	private byte[] encode() 
	{
		byte[] data=null;
		try 
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();     
			DataOutputStream out = new DataOutputStream(baos);

			MIDletController.getInstance().getGameState();            
			for (int i=0; i<this.scores.length; ++i) {
				out.writeInt(scores[i]);
			}
			// Flags are rebuilt from LevelScreen's current settings, so a save also stores those
			// settings.
			this.flags=0;
			if (LevelScreen.soundOn) {
				flags|=1;
			}
			if (LevelScreen.vibrateOn) {
				flags|=2;
			}
			// The record is nine ints followed by the flags, 40 bytes in all, and decode reads
			// them back in the same order.
			out.writeInt(flags);
			data = baos.toByteArray();

			out.close();             

		} catch (Exception e) {
			e.printStackTrace();	
		}

		return data;
	}
	// Import the binary format into the scores.
	private void decode( byte array[] )
    {
        try
        {
            DataInputStream in = new DataInputStream( new ByteArrayInputStream(array) );

            for (int i=0; i<this.scores.length; ++i) {            	
                scores[i] = in.readInt();
            }
            flags=in.readInt();
            in.close();            
        } catch( Exception e){
            e.printStackTrace();	
        }
    }

}
