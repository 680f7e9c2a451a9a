/*
 * Plays MIDI sounds, loads bundled data resources and saves or loads string arrays through RMS.
 * The constructor fills the string table that getString reads. playSound records the previous and
 * requested sound index and starts a thread. That thread's synchronized run either reuses or
 * replaces the single shared player. When a non-looping sound ends, playerUpdate plays the looping
 * track chosen by setInfinitySound again. saveRMS replaces a record store with one record of UTF
 * strings, which loadRMS reads back in the same order.
 */
package com.belteto.util.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public class GameEffect implements PlayerListener, Runnable{
	public boolean soundOn = true;
	public boolean vibrateOn = true;
	public boolean hasUpload = false;
	private Player player = null;
	private String[] soundName = null;
	public int soundIndex = -1;
	private int pre_soundIndex = -1;
	private long mediaTime = 0;
	private int infMedia = -1;
	public GameEffect(String[] str) {
		soundName = str;

		// The string table is read once here, so getString can be used right after construction.
		getStringRes();
	}

	private Player createPlayer(int i) throws Exception {
		Player p;
		InputStream is = getClass().getResourceAsStream("/sound/" + soundName[i]);
		p = Manager.createPlayer(is, "audio/midi");
		p.addPlayerListener(this);
		p.realize();
		p.prefetch();
		VolumeControl volume = (VolumeControl) p.getControl("javax.microedition.media.control.VolumeControl");
		// VolumeControl clamps levels above 100 to 100, so this gives full volume.
		volume.setLevel(300);

		return p;
	}
	
	private String[] string_data;
	
	public short[] getPosRes(){
		InputStream in = null;
		byte[] pos_bytes = new byte[188];
		short[] pos_data = new short[188];
		
		try{
			in = getClass().getResourceAsStream("/res/pos_res.dat");
			// A single read may fill fewer than 188 bytes. Unfilled entries, and all entries after
			// a failed read, stay 0.
			in.read(pos_bytes);
			in.close();
			in = null;
			
			for(int i = 0; i < pos_data.length; i++){
				// Turns the signed byte into 0..255. For example, byte -1 becomes -1 + 256 = 255.
				pos_data[i] = (short)pos_bytes[i];
				if(pos_data[i] < 0)
					pos_data[i] += 256;
			}
		} catch(Exception e){
		}
		return pos_data;
	}
		
	public String getString(int stringIndex){
		return string_data[stringIndex];
	}

	private void getStringRes(){
		if(string_data == null)
			string_data = new String[130];
		InputStream in = null;
		byte[] word_utf = new byte[5000];
		try{
			in = this.getClass().getResourceAsStream("/res/string_res.dat");
			in.read(word_utf);
			in.close();
			in = null;
			StringBuffer stringbuffer = new StringBuffer();
			short arrayIndex = 0;
			// ---- UTF-16 代碼 ----
			int i = 0;
			// Each character takes two bytes, low byte first. Bytes past the end of the file are
			// zero, so trailing NUL characters pile up after the last '$' and are never stored. A
			// missing file or more than 130 separators ends parsing in the catch, and the strings
			// stored so far are kept.
			while (i < word_utf.length) {
				int c1 = word_utf[i++];
				if (c1 < 0)
					c1 += 256;
				int c2 = word_utf[i++];
				if (c2 < 0)
					c2 += 256;
				// For example, bytes 0x24 and 0x00 give 0x24 + (0x00 << 8), which is '$'. That
				// ends the current string and moves to the next slot.
				char c = (char) (c1 + (c2 << 8));
				if (c == '$' ) {
					string_data[arrayIndex] = stringbuffer.toString();
					arrayIndex++;
					stringbuffer.delete(0, stringbuffer.length());
				} else
					stringbuffer.append(c);
			}
		}catch(Exception e){
			System.out.println("readUTF Error:" + e.toString());
		}
	}
	
	/***
	 * 讀取RMS
	 * @param RMSName：指定讀取RMS table的名稱
	 * @param DataLength：儲存資料的陣列長度
	 * @return 回傳string字串陣列型態的資料
	 */
	public String[] loadRMS(String RMSName, int DataLength) {
		String[] DataArray = new String[DataLength];
		RecordStore rs = null;
		ByteArrayInputStream bainputstream = null;
		DataInputStream dinputstream = null;
		try {
			// With create set to false, a missing store throws. The outer catch then returns null.
			rs = RecordStore.openRecordStore(RMSName, false);
			if (rs == null) 
				return null;
			// Only record 1 is read. saveRMS writes its data as the first record of a freshly
			// created store.
			bainputstream = new ByteArrayInputStream(rs.getRecord(1));
			dinputstream = new DataInputStream(bainputstream);
			try {
				// If the record holds fewer strings than DataLength, readUTF throws at the end of
				// data. The remaining entries stay null.
				for (int i = 0; i < DataArray.length; i++)
					DataArray[i] = dinputstream.readUTF();
			} catch (Exception exception1) {
			}
			try {
				bainputstream.close();
				dinputstream.close();
				rs.closeRecordStore();
			} catch (Exception exception2) {
			}
		} catch (Exception e) {
			e.printStackTrace();
			// a store that opened but holds no record is closed again
			try {
				rs.closeRecordStore();
			} catch (Exception e2) {
			}
			return null;
		}
		// ---- 釋放記憶體 ----
		bainputstream = null;
		dinputstream = null;
		rs = null;
		return DataArray;
	}
	
	/***
	 * 撥放指定音效
	 * @param soundIndex：指定音效
	 */
	public void playSound(int soundIndex) {
		if(!soundOn)
			return;
		pre_soundIndex = this.soundIndex;
		this.soundIndex = soundIndex;
		new Thread(this).start();
	}
	
	public void playerUpdate(Player player, String event, Object object) {
		if( (event == PlayerListener.END_OF_MEDIA) ){
			if(soundIndex != infMedia && infMedia != -1 )
				playSound(infMedia);
		}
	}

	/** Synchronized, so that two sound threads never swap the player at once. */
	public synchronized void run() {
		try {
			// When the same sound is requested again and is still playing, nothing changes.
			// Otherwise the existing player is started again at 205.
			if (player != null && pre_soundIndex == soundIndex) {
				if (player.getState() == Player.STARTED)
					return;
			} else {
				try {
					if (player != null) {
						player.stop();
						// When the looping track is replaced, its position is kept so it can
						// resume later instead of restarting.
						if(pre_soundIndex == infMedia ){
							mediaTime = player.getMediaTime();
						}
						player.close();
						player = null;
						System.gc();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				player = createPlayer(soundIndex);
				if(soundIndex == infMedia)
					player.setLoopCount(-1);
				else
					player.setLoopCount(1);
				
				if(soundIndex == infMedia){
					try{
						// For example, a looping track stopped 3 seconds in by an effect resumes
						// at 3 seconds once playerUpdate brings it back.
						player.setMediaTime(mediaTime);
					}catch (Exception e){
						
					}
				}
			}
			player.start();
		} catch (Exception e) {
			try {
				// This releases the player's resources after any failure. A null player throws
				// here, and that exception is swallowed.
				player.deallocate();
			} catch (Exception e1) {
			}
		}
	}

	/***
	 * 儲存資訊到RMS
	 * 
	 * @param RMSContent
	 *            ： RMS儲存資訊的記憶體位址
	 * @param RMS_length
	 *            ： RMS的長度
	 * @param table
	 *            ： RMS的位置
	 * @return 是否儲存成功
	 */
	public boolean saveRMS(String[] RMSContent, int RMS_length, String table) {
		boolean result = true;
		try{
			// Deleting first means the new store holds a single record with id 1, which is what
			// loadRMS reads. A missing store throws a RecordStoreException, which is ignored.
			RecordStore.deleteRecordStore(table);
		}catch (RecordStoreException e) {
		}
		RecordStore rs = null;
		ByteArrayOutputStream bs = null;
		DataOutputStream ds = null;
		try {
			rs = RecordStore.openRecordStore(table, true);
			bs = new ByteArrayOutputStream();
			ds = new DataOutputStream(bs);

			// Null entries are skipped, so later strings shift forward. For example, {"a", null,
			// "c"} loads back as {"a", "c", null}.
			for (int i = 0; i < RMS_length; i++)
				if (RMSContent[i] != null)
					ds.writeUTF(RMSContent[i]);
			RMSContent = null;
			
			// When nothing was written, no record is added and the method returns false. The empty
			// store then makes loadRMS return null.
			if (bs.size() != 0) {
				byte[] data = bs.toByteArray();
				try {
					rs.addRecord(data, 0, data.length);
				} catch (RecordStoreFullException ex) {
					result = false;
				}
			} else{
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			// ---- 釋放記憶體 ----
			if (ds != null){
				try {
					ds.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bs != null){
				try {
					bs.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (rs != null){
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
					e.printStackTrace();
					result = false;
				}
			}
		}
		return result;
	}
	
	/**
	 * Passing -1 turns off the automatic replay in playerUpdate.
	 */
	public void setInfinitySound(int infMediaIndex){
		this.infMedia = infMediaIndex;
	}
	
	public void stop(){
		try{
			// This only stops the player and does not close it. Before any sound has played, the
			// player is null and the exception is swallowed.
			player.stop();
		}catch(Exception e){	
		}
	}
}
