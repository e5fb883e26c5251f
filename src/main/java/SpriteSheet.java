import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * An image cut into equal frames, numbered left to right, then top to bottom.
 */
public final class SpriteSheet
{
	public Image image;
	// One frame's size
	public int width, height;

	public final void load(String path, int frameWidth, int frameHeight)
	{
		// Set before the load, so the frame size holds even if the image is missing.
		width = frameWidth;
		height = frameHeight;
		try
		{
			image = ImageCache.loadImage(path);
		}
		catch (IOException e)
		{
			// ImageCache has logged it; the image stays null
		}
	}
}
