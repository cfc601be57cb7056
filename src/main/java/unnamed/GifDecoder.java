/*
 * Decodes a GIF stream into a list of full-canvas frames. decode resets state and calls readHeader
 * for the canvas size and global palette, then readContents walks the blocks. Control extensions
 * set disposal, transparency and delay for the next image. Each image descriptor runs
 * readRasterIndex, which expands LZW data into palette indices, and then composeFrame, which
 * paints those indices over the earlier canvas. decode returns 0 on success, 1 on a read or format
 * error and 2 for a null stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

final class GifDecoder {

	
	/**
	 * Any nonzero value stops the block loop; hasError only tests it.
	 */
	private int status;


	private int width;

	
	private int height;

	
	private boolean hasGlobalTable;

	
	private int globalTableSize;

	
	private int[] globalColors; 

	/**
	 * Local color table.
	 */
	private int[] localColors; 

	/**
	 * Active color table.
	 */
	private int[] activeColors; 

	/**
	 * Background color index.
	 */
	private int bgColorIndex;

	
	private int bgColor;

	
	private int previousBgColor;

	
	private boolean hasLocalTable;

	
	private boolean interlaced;

	/**
	 * Local size of color table.
	 */
	private int localTableSize; 

	/**
	 * Current frame parameters.
	 */
	private int frameX;

	private int frameY;

	private int frameWidth;

	private int frameHeight;

	
	private int dispX;

	private int dispY;

	
	private int dispWidth;

	
	private int dispHeight;

	
	/**
	 * These two images are static, so every decoder instance shares them; readContents moves
	 * currentFrame into previousFrame after each frame.
	 */
	private static Image currentFrame; 

	private static Image previousFrame;

	
	private byte[] blockBuffer = new byte[256];

	
	private int blockSize = 0;

	
	private DataInputStream input;

	
	private int disposalMethod = 0;

	
	private int prevDisposalMethod = 0;

	
	private boolean transparent = false;

	
	private int frameDelay = 0;

	private int transparentIndex;

	/**
	 * prefixTable, suffixTable and pixelStack hold the LZW dictionary of up to 4096 codes and the
	 * stack that reverses each code's string; they are allocated once and reused for every frame.
	 */
	private short[] prefixTable;

	
	private byte[] suffixTable;

	
	private byte[] pixelStack;

	
	private byte[] pixelIndices;

	
	private int[] framePixels;

	
	private int[] prevFramePixels;

	
	/**
	 * Holds one ImageEntry per decoded frame in stream order, built with the delay current at that
	 * time.
	 */
	private Vector frames;

	
	private int frameCount;


	public final int getFrameDelay(int frameIndex) {
		// An out-of-range index returns -1, and the result is also left in the frameDelay field.
		frameDelay = -1;
		if (frameIndex >= 0 && frameIndex < frameCount) {
			frameDelay = ((ImageEntry) frames.elementAt(frameIndex)).delay;
		}
		return frameDelay;
	}


	public final int getFrameCount() {
		return frameCount;
	}


	public final Image getFirstFrame() {
		return getFrame(0);
	}

	
	private void composeFrame() {

		try {
			
			framePixels = new int[width * height]; 
			
			currentFrame.getRGB(framePixels, 0, width, 0, 0, width, height);

			
		} catch (Exception e) {
		}

		
		if (prevDisposalMethod > 0) {
			
			// Method 3 restores the canvas as it was before the last frame, so the image two
			// frames back is fetched again instead of using previousFrame.
			if (prevDisposalMethod == 3) {

				
				int i = frameCount - 2;
				if (i > 0) {
					previousFrame = getFrame(i - 1);
				} else {
					previousFrame = null;
				}
			}

		
			if (previousFrame != null) {
				try {
					
					prevFramePixels = new int[width * height]; 

					previousFrame.getRGB(prevFramePixels, 0, width, 0, 0,
							width, height);

				} catch (Exception e) {
				}

				System.arraycopy(prevFramePixels, 0, framePixels, 0, width
						* height);

				// Method 2 clears only the previous frame's rectangle, saved in dispX to
				// dispHeight, to the background colour, or to 0 when the current frame uses
				// transparency.
				if (prevDisposalMethod == 2) {
					
					int color = 0;

					if (!transparent) {
						color = previousBgColor;
					}

					for (int i = 0; i < dispHeight; i++) {
						int pos = (dispY + i) * width + dispX;
						int end = pos + dispWidth;

						for (int p = pos; p < end; p++) {
							framePixels[p] = color;
						}
					}
				}
			}
		}

		
		int pass = 1;
		int step = 8;
		int i = 0; 

		// Interlaced rows arrive in four passes. With frameHeight 10 the rows land on 0 and 8,
		// then 4, then 2 and 6, then 1, 3, 5, 7 and 9; the switch restarts i whenever it runs past
		// the height.
		for (int row = 0; row < frameHeight; row++) {
			int conv_row = row; 

			if (interlaced) {
				if (i >= frameHeight) {
					pass++;

					switch (pass) {
					case 2:
						i = 4;
						break;
					case 3:
						i = 2;
						step = 4;
						break;
					case 4:
						i = 1;
						step = 2;
						break;
					default: 
					}
				}

				conv_row = i; 

				i += step;
			}

			int y = conv_row + frameY; 

			if (y < height) {
				int pos = y * width + frameX; 
				int end = pos + frameWidth; 

				// clip at the end of the destination line
				if (end > y * width + width) {
					end = y * width + width; 
				}

				int pixel_index = row * frameWidth; 

				for (int p = pos; p < end; p++) {
					int rgb; 
					int color_index = pixelIndices[pixel_index++] & 0xff;
					rgb = activeColors[color_index];

					// A 0 entry is the transparent index that readContents zeroed, so those pixels
					// keep the earlier canvas.
					if (rgb != 0) {
						framePixels[p] = rgb;
					}
				}
			}
		}

		currentFrame = Image.createRGBImage(framePixels, width, height, false);
	}

	
	public final Image getFrame(int n) {
		Image im = null;

		if (n >= 0 && n < frameCount) {
			im = ((ImageEntry) frames.elementAt(n)).image;
		}

		return im;
	}

	
	public final int decode(DataInputStream stream) {
		
		// Each call starts from an empty frame list, palettes and disposal, so one decoder can decode
		// several streams.
		status = 0;
		this.frameCount = 0;
		frames = new Vector();
		globalColors = null;
		localColors = null;
		prevDisposalMethod = 0;
		transparent = false;

		
		if (stream != null) {
			this.input = stream;

			
			readHeader();

			if (!hasError()) {
				
				readContents();

				if (frameCount < 0) {
					status = 1;
				}
			}

		} else {
			status = 2;
		}

		// The stream is closed whatever the outcome.
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
		}

		return status;
	}

	private boolean hasError() {

		if (status != 0) {
			return true;
		}

		return false;
	}

	
	private int readByte() {
		int curByte = 0;

		try {
			// At end of stream read returns -1 without an exception; readContents treats -1 as an
			// unknown block code and sets status 1.
			curByte = input.read();
		} catch (IOException e) {
			status = 1;
		}

		return curByte;
	}

	
	private int readBlock() {
		
		// The leading byte gives the sub-block length. A 0 ends the sequence and is how skipBlocks
		// knows to stop.
		blockSize = readByte();

		
		int n = 0;

		if (blockSize > 0) {
			try {
				int count = 0;

				while (n < blockSize) {
					
					if ((count = input.read(blockBuffer, n, blockSize - n)) == -1) {
						break;
					}

					n += count;
				}

			} catch (IOException e) {
			}

			if (n < blockSize) {
				status = 1;
			}
		}

		return n;
	}

	private int[] readColorTable(int ncolors) {
		int nbytes = 3 * ncolors;
		int[] tab = null;

		byte[] c = new byte[nbytes];

		int n = 0;
		
		try {
			for (n = 0; n < nbytes; n++) {
				c[n] = this.input.readByte();
			}
		} catch (IOException e) {
		}

		
		if (n < nbytes) {
			status = 1;
		} else {
			// The table always has 256 slots, so any byte index is in bounds. Each entry is opaque
			// ARGB: bytes 255, 0, 0 give 0xffff0000.
			tab = new int[256]; 

			int i = 0;
			int j = 0;

			while (i < ncolors) {
				int r = c[j++] & 0xff;
				int g = c[j++] & 0xff;
				int b = c[j++] & 0xff;
				tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}

		return tab;
	}

	/**
	 * Reads the blocks after the header and decodes each image frame.
	 */
	private void readContents() {
		boolean done = false;

		while (!done && !hasError()) {
			int code = readByte();

			switch (code) {
			case 33: // extension
				
				int label = readByte();

				switch (label) {
				case 249: // graphics control extension
					readByte(); 

					int packed = readByte(); 

					// Bits 2 to 4 hold the disposal method. A 0 becomes 1, so prevDisposalMethod
					// is nonzero after any frame that had a control extension.
					disposalMethod = (packed & 0x1c) >> 2; 

					
					if (disposalMethod == 0) {
						disposalMethod = 1; 
					}

					transparent = (packed & 1) != 0;

					// The stream gives the delay in hundredths of a second; multiplying by 10
					// gives milliseconds.
					frameDelay = readShort() * 10;

					transparentIndex = readByte();
					readByte(); 
					break;
				case 255: // application extension
					readBlock();
					String app = "";

					for (int i = 0; i < 11; i++) {
						app += (char) blockBuffer[i];
					}

					if (app.equals("NETSCAPE2.0")) {
						skipAppBlocks();
					} else {
						
						skipBlocks();
					}

					break;
				default: 

					skipBlocks();
				}

				break;
			case 44: // image descriptor

				frameX = readShort();
				frameY = readShort();

				frameWidth = readShort();
				frameHeight = readShort();

				
				int packed = readByte();

				hasLocalTable = (packed & 0x80) != 0;
				interlaced = (packed & 0x40) != 0;
		
				// The low three bits give the table size as a power of two: 0 gives 2 entries and
				// 7 gives 256.
				localTableSize = (2 << (packed & 7));

				if (hasLocalTable) {
					localColors = readColorTable(localTableSize);
					activeColors = localColors; 
				} else {
					activeColors = globalColors; 

					if (bgColorIndex == transparentIndex) {
						bgColor = 0;
					}
				}

				int save = 0;

				// The transparent entry is set to 0 so that composeFrame skips it; the saved
				// colour is put back once the frame is stored.
				if (transparent) {
					save = activeColors[transparentIndex];
					activeColors[transparentIndex] = 0; 
				}

				if (activeColors == null) {
					status = 1; 
				}

				if (!hasError()) {
					readRasterIndex();

					skipBlocks();

					if (!hasError()) {
						frameCount++;

						
						currentFrame = Image.createImage(width, height);

						
						composeFrame();

						
						frames.addElement(new ImageEntry(currentFrame,
								frameDelay));

						if (transparent) {
							activeColors[transparentIndex] = save;
						}

						// The disposal method and rectangle are kept because they apply when the
						// next frame is composed.
						prevDisposalMethod = disposalMethod;
						dispX = frameX;
						dispY = frameY;
						dispWidth = frameWidth;
						dispHeight = frameHeight;
						previousFrame = currentFrame;
						previousBgColor = bgColor;
						localColors = null; 
						// A control extension applies to the next image only.
						disposalMethod = 0;
						transparent = false;
						frameDelay = 0;
					}
				}
				
				break;
			case 59: // trailer
				done = true;
				break;
			case 0: 
				break;
			default:
				status = 1;
			}
		}
	}

	/**
	 * Decodes the LZW-compressed image data of the current frame into
	 * color indices.
	 */
	private void readRasterIndex() {
		int npix = frameWidth * frameHeight;

		if (pixelIndices == null || pixelIndices.length < npix) {
			pixelIndices = new byte[npix];
		}

		if (prefixTable == null) {
			prefixTable = new short[4096];
		}

		if (suffixTable == null) {
			suffixTable = new byte[4096];
		}

		if (pixelStack == null) {
			pixelStack = new byte[4097];
		}

		int dataSize = readByte();
		// With dataSize 8, clear is 256, end of information is 257, the first free code is 258,
		// and codes start 9 bits wide with mask 511.
		int clear = 1 << dataSize;
		int endOfInformation = clear + 1;
		int available = clear + 2;
		int oldCode = -1;
		int codeSize = dataSize + 1;
		int codeMask = (1 << codeSize) - 1;

		for (int code = 0; code < clear; code++) {
			prefixTable[code] = 0;
			suffixTable[code] = (byte) code;
		}

		int bufferPos = 0;
		int pixelPos = 0;
		int top = 0;
		int first = 0;
		int count = 0;
		int bits = 0;
		int datum = 0;
		int i = 0;

		while (i < npix) {
			if (top == 0) {
				if (bits < codeSize) {
					// load more bytes into the bit buffer
					if (count == 0) {
						if ((count = readBlock()) <= 0) {
							break;
						}

						bufferPos = 0;
					}

					// Each byte is added above the bits already held, so codes are read least
					// significant bit first, even across sub-block boundaries.
					datum += (blockBuffer[bufferPos] & 0xff) << bits;
					bits += 8;
					bufferPos++;
					count--;
					continue;
				}

				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;

				if (code > available || code == endOfInformation) {
					break;
				}

				if (code == clear) {
					codeSize = dataSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}

				if (oldCode == -1) {
					pixelStack[top++] = suffixTable[code];
					oldCode = code;
					first = code;
					continue;
				}

				int inCode = code;

				// A code equal to the next free slot is not yet in the table; it stands for the
				// previous string plus that string's first pixel.
				if (code == available) {
					pixelStack[top++] = (byte) first;
					code = oldCode;
				}

				// Walking the prefixes pushes the string's pixels last to first, and the pops
				// below write them back in order.
				for (; code > clear; code = prefixTable[code]) {
					pixelStack[top++] = suffixTable[code];
				}

				first = suffixTable[code] & 0xff;

				if (available >= 4096) {
					break;
				}

				pixelStack[top++] = (byte) first;
				prefixTable[available] = (short) oldCode;
				suffixTable[available] = (byte) first;
				available++;

				// When available reaches a power of two the code width grows: at 512 with mask
				// 511, codeSize becomes 10 and the mask 1023. Growth stops at 12 bits.
				if ((available & codeMask) == 0 && available < 4096) {
					codeSize++;
					codeMask += available;
				}

				oldCode = inCode;
			}

			top--;
			pixelIndices[pixelPos++] = pixelStack[top];
			i++;
		}

		// clear missing pixels
		for (int p = pixelPos; p < npix; p++) {
			pixelIndices[p] = 0;
		}
	}

	/**
	 * Reads GIF file header information.
	 */
	private void readHeader() {
		String id = "";

		for (int i = 0; i < 6; i++) {
			id += (char) readByte();
		}

		// Only the first three signature bytes are checked, so any version suffix passes.
		if (!id.startsWith("GIF")) {
			status = 1;

			return;
		}

		width = readShort();
		height = readShort();

		
		int packed = readByte(); // packed fields

		hasGlobalTable = (packed & 0x80) != 0;
		globalTableSize = (2 << (packed & 7));

		bgColorIndex = readByte();

		readByte();

		if (hasGlobalTable && !hasError()) {
			// Read global color table.
			globalColors = readColorTable(globalTableSize);
			if (globalColors != null) {
				bgColor = globalColors[bgColorIndex];
			}
		}
	}

	private void skipAppBlocks() {
		
		do {
			readBlock();
		} while (this.blockSize > 0 && !hasError());
	}


	/**
	 * Bytes 0x40 then 0x01 give 320.
	 */
	private int readShort() {
		// read 16-bit value, LSB first
		return readByte() | (readByte() << 8);
	}

	
	private void skipBlocks() {
		
		do {
			readBlock();
		} while (this.blockSize > 0 && !hasError());
	}

}
