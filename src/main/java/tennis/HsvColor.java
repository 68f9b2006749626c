/*
 * Holds one colour in both RGB (0 to 255 per channel) and HSV form and keeps the two in step using
 * integer arithmetic only. Value and saturation are percentages from 0 to 100, and hue is in
 * degrees from 0 to 359, with Integer.MAX_VALUE marking an undefined hue for greys. setRgb derives
 * HSV, while setHsv and adjustLightness set HSV and rebuild RGB through toRgb.
 */
package tennis;

public final class HsvColor
{
	public int red;
	public int green;
	public int blue;
	public int hue;
	public int saturation;
	public int value;

	public HsvColor()
	{
		red = 0;
		green = 0;
		blue = 0;
		hue = 0;
		saturation = 0;
		value = 0;
	}

	public final void setRgb(int r, int g, int b)
	{
		red = r;
		green = g;
		blue = b;

		int min = Math.min(red, Math.min(green, blue));
		int max = Math.max(red, Math.max(green, blue));

		// Example: (255, 0, 0) gives value 100 and saturation 100, and (0, 255, 0) gives hue (200
		// * 60) / 100 = 120.
		value = (max * 100) / 255;

		if (max != 0)
		{
			saturation = (100 * (max - min)) / max;
		}
		else
		{
			saturation = 0;
		}

		if (saturation == 0)
		{
			hue = Integer.MAX_VALUE;
		}
		else
		{
			int delta = max - min;
			if (red == max)
			{
				// Sector offsets are scaled by 100 to keep integer precision, then converted to
				// degrees by * 60 / 100.
				hue = (100 * (green - blue)) / delta;
			}
			else if (green == max)
			{
				hue = 200 + (100 * (blue - red)) / delta;
			}
			else if (blue == max)
			{
				hue = 400 + (100 * (red - green)) / delta;
			}

			hue = (hue * 60) / 100;
			if (hue < 0)
			{
				hue += 360;
			}
		}
	}

	private static int clamp(int v)
	{
		if (v < 0)
		{
			v = 0;
		}
		else if (v > 100)
		{
			v = 100;
		}
		return v;
	}

	public final void setHsv(int h, int s, int v)
	{
		if (h != Integer.MAX_VALUE)
		{
			// Wraps a hue such as -30 to 330.
			hue = (h + 360) % 360;
		}
		else
		{
			hue = h;
		}

		saturation = clamp(s);
		value = clamp(v);
		toRgb();
	}

	private void toRgb()
	{
		int si = (saturation * 255) / 100;
		int vi = (value * 255) / 100;

		if (si == 0)
		{
			// Without saturation the colour is grey, but only when the hue is undefined
			if (hue == Integer.MAX_VALUE)
			{
				red = vi;
				green = vi;
				blue = vi;
			}
			return;
		}

		if (hue == 360)
		{
			hue = 0;
		}

		// color1 is the position within the 60-degree sector scaled to 0..255; color2, color3 and
		// color4 are v(1 - s), v(1 - s*f) and v(1 - s*(1 - f)) in 0..255 units.
		int sector = hue / 60;
		int color1 = ((hue % 60) * 255) / 60;
		int color2 = (vi * (255 - si)) / 255;
		int color3 = (vi * (255 - ((si * color1) / 255))) / 255;

		int color4 = (vi * (255 - ((si * (255 - color1)) / 255))) / 255;

		switch (sector)
		{
		case 0:
			red = vi;
			green = color4;
			blue = color2;
			break;
		case 1:
			red = color3;
			green = vi;
			blue = color2;
			break;
		case 2:
			red = color2;
			green = vi;
			blue = color4;
			break;
		case 3:
			red = color2;
			green = color3;
			blue = vi;
			break;
		case 4:
			red = color4;
			green = color2;
			blue = vi;
			break;
		case 5:
			red = vi;
			green = color2;
			blue = color3;
			break;
		}
	}

	public final void adjustLightness(int newHue, int spread, int midpointOffset)
	{
		// Maps value piecewise linearly with a knee at centerB: 0..centerB goes to numF..peak and
		// centerB..100 goes to peak..100, so value = centerB lands on peak and 100 stays 100.
		int numF = (spread * midpointOffset * 2) / 100;
		int peak = value + (spread >> 1);
		int centerB = 50 - midpointOffset;
		hue = newHue;

		// Example: spread 30 gives 40 - 3 = 37.
		int sMid = ((spread * 4) / 3) - ((spread * spread) / 300);

		if (value <= centerB)
		{
			saturation = sMid;
		}
		else
		{
			// Above the knee, saturation falls linearly from sMid at the old value centerB to 0 at
			// value 100; it uses the value before remapping.
			int intercept = sMid - ((sMid * centerB) / (centerB - 100));
			int slope = (sMid * value) / (centerB - 100);
			saturation = slope + intercept;
		}

		int mappedValue;
		if (value <= centerB)
		{
			mappedValue = numF + ((peak - numF) * value) / centerB;
		}
		else
		{
			int intercept = 100 - ((100 * (100 - peak)) / (100 - centerB));
			int range = 100 - centerB;
			int scaled = ((100 - peak) * value) / range;
			mappedValue = scaled + intercept;
		}

		value = clamp(mappedValue);

		if (value == 0)
		{
			saturation = 0;
		}

		saturation = clamp(saturation);

		if (saturation == 0)
		{
			hue = Integer.MAX_VALUE;
		}

		toRgb();
	}
}
