package com.renrolix.azadi.face.flag.independence.colorFilter;

/*
A Filter that changes the exposure of an image: each of red, green and blue, v in 0..1, becomes
1 - e^(-exposure * v). Alpha is kept.
*/
public class ExposureFilter extends PointFilter {
	private float exposure = 1.0f;

	public void setExposure(float exposure) {
		this.exposure = exposure;
	}

	@Override
	public int filterRGB(int x, int y, int rgb) {
		int r = expose((rgb >> 16) & 0xff);
		int g = expose((rgb >> 8) & 0xff);
		int b = expose(rgb & 0xff);
		return (rgb & 0xff000000) | (r << 16) | (g << 8) | b;
	}

	private int expose(int channel) {
		return (int) Math.round(255 * (1 - Math.exp(-exposure * channel / 255.0)));
	}
}
