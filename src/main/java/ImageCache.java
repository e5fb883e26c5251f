/*
 * Loads images from resource paths through a shared static table, so each path is decoded once and
 * later calls get the same Image until clearCache replaces the table.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

//#############################################################################
// ImageCache
//#############################################################################
public abstract class ImageCache
{
	// Cache
	public static Hashtable cache = new Hashtable();
	
	// Load image
	public static final Image loadImage(String path) throws IOException
	{
		Image img;
		if ((img = (Image)cache.get(path)) == null)
		{
			try
			{
				img = Image.createImage(path);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				System.out.println("ERROR LOADING FILE: "+path);
				// Rethrown after logging, so callers still see the failure and nothing is cached
				// for that path.
				throw e;
			}
			
			cache.put(path, img);
		}
		
		return img;
	}
	
	// Clear
	public static final void clearCache()
	{
		// Dropping the old table before System.gc lets its images be reclaimed if nothing else
		// holds them.
		cache = null;
		System.gc();
		cache = new Hashtable();
	}
}
