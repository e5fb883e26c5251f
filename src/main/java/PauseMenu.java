/*
 * Draws a pause menu over a cached background and handles its input, and saves or loads the game
 * through a record store. The owner calls drawMenu once per frame. It repaints the tiled overlay
 * only when backgroundDrawn is false, then draws the entries and returns -1 while the menu stays
 * open, 1 for Resume and 2 for Exit. Choosing Save returns 0 and sets saveRequested, so saveGame
 * runs on the next call, followed by a dotted countdown. Save and load both use the store named by
 * recordStoreName and keep the serialized game state in record ID 1.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class PauseMenu {
	public int selected = 0;
	public Image buffer;
	public Image overlayImage;

	/**
	 * Four black copies offset diagonally by 1px give an outline under the coloured text. When
	 * centred is set, x is ignored and the text is centred using its measured width.
	 */
	private void drawText(Graphics g, String s, int x, int y, int r, int gn, int b,
							boolean centred, boolean selected)
	{
		// A bold font marks the selected entry, and the width of that same font is measured, so
		// bold text is centred by its own, wider width.
		Font font = Font.getFont(Font.FACE_MONOSPACE, selected ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		g.setFont(font);
		int len = font.stringWidth(s);
		int left = len / 2;

		g.setColor(0,0,0);

		if (centred){
			int centerX = game.canvas.getWidth()/2;
			g.drawString(s, centerX - left - 1, y - 1, Graphics.TOP | Graphics.LEFT);
			g.drawString(s, centerX - left - 1, y + 1, Graphics.TOP | Graphics.LEFT);
			g.drawString(s, centerX - left + 1, y - 1, Graphics.TOP | Graphics.LEFT);
			g.drawString(s, centerX - left + 1, y + 1, Graphics.TOP | Graphics.LEFT);
			g.setColor(r,gn,b);
			g.drawString(s, centerX - left, y, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawString(s, x - 1, y - 1, Graphics.TOP | Graphics.LEFT);
			g.drawString(s, x - 1, y + 1, Graphics.TOP | Graphics.LEFT);
			g.drawString(s, x + 1, y - 1, Graphics.TOP | Graphics.LEFT);
			g.drawString(s, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
			g.setColor(r,gn,b);
			g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}
	public GameController game;
	public String recordStoreName;
	public PauseMenu(GameController g)
	{
		game = g;
		// The buffer is a fixed 176x220, whatever size the canvas is.
		buffer = Image.createImage(176, 220);
		
		try {
			overlayImage = ImageCache.loadImage("/gfx/overlay.png");
		} catch(Exception e){ }
		
		
	}

	/**
	 * Call this before showing the menu for a store: it resets the cursor and any pending save,
	 * and forces the background to be repainted.
	 */
	public final void setRecordName(String str)
	{
		selected = 0;
		saveRequested = false;
		recordStoreName = str;
		backgroundDrawn = false;
	}

	public final Graphics getGraphics()
	{
		return buffer.getGraphics();
	}

	public boolean saveRequested = false;
	public boolean backgroundDrawn = false;
	public int saveCountdown = 0;
	public long lastSaveTick = 0;
	public final int drawMenu(Graphics g)
	{
		// The save runs on the call after Save is chosen. Once it succeeds, seven 500ms steps (about
		// 3.5s) show one more dot each, and menu input is ignored until the count reaches 0.
		if (saveRequested)
		{
			int result = saveGame();
			saveRequested = false;
			
			// start countdown
			if (result == 0)
			{
				saveCountdown = 7;
				lastSaveTick = System.currentTimeMillis();
			}
		}

		if (!backgroundDrawn)
		{
			Graphics grg = buffer.getGraphics();
			// Tiles at a 48px step from 0 to 288 on both axes, a 7x7 grid that covers the buffer.
			// This runs only once until backgroundDrawn is cleared again.
			for (int y = 0; y < 300; y+= 48) for (int x = 0; x < 300; x += 48) grg.drawImage(
					overlayImage,x,y,0);
			backgroundDrawn = true;
		}
			
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);

		if (saveCountdown == 0) {
			drawText(g, "PAUSED", 0, game.canvas.getHeight() / 2 - 20, 255,255,255, true, true);

			drawText(g, "Save", 0, game.canvas.getHeight() / 2 - 5, 255,255,255, true, selected == 0);
			drawText(g, "Resume", 0, game.canvas.getHeight() / 2 + 8, 255,255,255, true, selected == 1);
			drawText(g, "Exit", 0, game.canvas.getHeight() / 2 + 21, 255,255,255, true, selected == 2);

			// The entries are 13px apart (-5, +8, +21 from the middle), so for example selected=2
			// puts the cursor at height/2 + 21, beside Exit.
			drawText(g, ">", game.canvas.getWidth() / 2 - 50, game.canvas.getHeight() / 2 - 5 + 13 * selected, 255,255,255, false, false);

			if (game.isPressed(Canvas.UP) || game.isPressed(Canvas.KEY_NUM2))
			{
				selected--;
				// The cursor wraps: moving up from Save goes to Exit, and moving down from Exit
				// returns to Save.
				if (selected < 0) selected = 2;
				// Clearing the keys stops the same press from being read again on the next call.
				game.clearKeys();
			} else if (game.isPressed(Canvas.DOWN) || game.isPressed(Canvas.KEY_NUM8))
			{
				selected++;
				if (selected > 2) selected = 0;
				game.clearKeys();
			} else if (game.isPressed(Canvas.FIRE) || game.isPressed(Canvas.KEY_NUM5))
			{
				switch (selected)
				{
					case 0://save
						saveRequested = true;
						// Only the request is recorded here. saveGame runs at the top of the next
						// call, after this frame has been shown.
						return 0;
					case 1://resume
						backgroundDrawn = false;
						return 1;
					case 2://exit
						backgroundDrawn = false;
						return 2;
					default:
						game.clearKeys();
				}
			}
		} else {
			drawText(g, "Saving", 0, game.canvas.getHeight() / 2 - 5, 255,255,255, true, true);
			int startX = game.canvas.getWidth() / 2 - 20;
			// Draws one dot per finished step, for example two dots when saveCountdown is 5, each
			// 7px to the right of the last.
			for(int i=0;i<7-saveCountdown;i++)
				drawText(g, ".", startX + (i * 7), game.canvas.getHeight() / 2, 255,255,255, false, true);
			if (System.currentTimeMillis() - lastSaveTick > 500){
				saveCountdown--;
				lastSaveTick = System.currentTimeMillis();
			}
		}

		return -1;
	}

	/**
	 * A save exists only when the next record ID is 2, meaning exactly one record was ever added.
	 * Opening with create=true makes an empty store if none exists; it is closed again.
	 */
	public final boolean hasSavedGame()
	{
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(recordStoreName, true);
		} catch (RecordStoreException e)
		{ 
			return false; 
		}
		try {
			return rs.getNextRecordID() == 2;
		} catch (RecordStoreException e)
		{
			return false;
		} finally {
			try { rs.closeRecordStore(); } catch (RecordStoreException e) { }
		}
	}

	/**
	 * Returns 2 on any record store error. It returns 0 both after a load and when no save exists.
	 */
	public final int loadGame()
	{
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(recordStoreName, true);
		} catch (RecordStoreException e) {
			return 2;
		}

		try {
			if (rs.getNextRecordID() == 2)
			{
				byte[] data = rs.getRecord(1);
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				try {
					// Exceptions from loadState are caught here, so the return value reflects only
					// record store errors.
					game.loadState(dis);
				} catch(Exception e) { }
			}
		} catch (RecordStoreException e) {
			try { rs.closeRecordStore(); } catch (RecordStoreException x) { }
			return 2;
		}

		try {
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
			return 2;
		}

		return 0;
	}

	/**
	 * Returns 0 on success and 2 on any failure. The store is closed on each failure path that
	 * comes after it was opened.
	 */
	public final int saveGame()
	{
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(recordStoreName, true);
		} catch (RecordStoreException e) {
			return 2;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);

		try {
			game.saveState(out);
		} catch (Exception e)
		{
			try { rs.closeRecordStore(); } catch (RecordStoreException x) { }
			return 2;
		}

		byte[] b = baos.toByteArray();
		try {
			// Overwrites record 1 once it exists; in a new store the first added record gets ID 1.
			// Either way the next-ID check of 2 in hasSavedGame and loadGame keeps matching.
			if (rs.getNextRecordID() == 2)
				rs.setRecord(1, b, 0, b.length);
			else
				rs.addRecord(b, 0, b.length);
		} catch (RecordStoreException e) {
			try { rs.closeRecordStore(); } catch (RecordStoreException x) { }
			return 2;
		}

		try {
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
			return 2;
		}

		return 0;
	}
}
