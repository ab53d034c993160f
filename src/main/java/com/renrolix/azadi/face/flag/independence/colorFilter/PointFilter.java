package com.renrolix.azadi.face.flag.independence.colorFilter;

/* 
A Filter that operates on one pixel at a time. Subclasses must implement the filterRGB method.
*/
public abstract class PointFilter {
	protected boolean canFilterIndexColorModel = false;
	private int width, height;
	
	/**
	 * Filters row by row through a width-sized buffer into a new array, leaving src untouched. src
	 * needs at least width*height entries. Example: width 3 puts row y=2 at src[6..8].
	 */
	public int [] filter(int [] src, int width, int height) {
        this.width = width;
        this.height = height;
        // Runs before any pixel is filtered, so an override of setDimensions sees the image size
        // first.
        setDimensions(width, height);
        int[] inPixels = new int[this.width];
        int[] outPixels = new int[this.width*this.height];
        for (int y = 0; y < this.height; y++) {
  
        	int index = y*this.width;
        	for(int i=0; index<y*this.width + this.width; i++, index++)
        		inPixels[i] = src[index];
        	
        	for (int x = 0; x < this.width; x++) 
                inPixels[x] = filterRGB(x, y, inPixels[x]);
        	
        	index = y*this.width;
        	for(int i=0; index<y*this.width + this.width; i++, index++)
        		outPixels[index] = inPixels[i];
        }
        
        return outPixels;
    }
	
	public void setDimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }
	
	/**
     * Filter a single pixel.
     * @param x		The x position of the pixel.
     * @param y		The y position of the pixel.
     * @param rgb	The rgb value of the pixel.
     * @return		The new rgb value of the pixel.
     */
	public abstract int filterRGB(int x, int y, int rgb);
}
