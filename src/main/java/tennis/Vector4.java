/*
 * Four-component fixed-point vector: w is FixedMath.toFixed(1) for a point and 0 for a direction.
 * addScaled also updates w, so adding a scaled direction keeps a point's w, while scale and length
 * use only x, y and z.
 */
package tennis;

public final class Vector4
{
	public int x;
	public int y;
	public int z;
	public int w;

	public Vector4(boolean isPoint)
	{
		reset(isPoint);
	}

	public final void set(Vector4 other)
	{
		x = other.x;
		y = other.y;
		z = other.z;
		w = other.w;
	}

	public final void reset(boolean isPoint)
	{
		x = y = z = 0;
		w = isPoint ? FixedMath.toFixed(1) : 0;
	}

	public final void addScaled(int scalar, Vector4 vector)
	{
		x += FixedMath.mulFixed(scalar, vector.x);
		y += FixedMath.mulFixed(scalar, vector.y);
		z += FixedMath.mulFixed(scalar, vector.z);
		w += FixedMath.mulFixed(scalar, vector.w);
	}

	public final int length()
	{
		// Each square goes through mulFixed, so the sum and the root stay in the same fixed-point
		// scale as the components.
		int squaredSum = FixedMath.mulFixed(x, x) + FixedMath.mulFixed(y, y) + FixedMath.mulFixed(z, z);
		return FixedMath.sqrt(squaredSum);
	}

	public final void scale(int scalar)
	{
		x = FixedMath.mulFixed(x, scalar);
		y = FixedMath.mulFixed(y, scalar);
		z = FixedMath.mulFixed(z, scalar);
	}

	public final String toString()
	{
		return new StringBuffer()
			.append("[ [ ").append(FixedMath.formatFixed(x))
			.append(" ] [ ").append(FixedMath.formatFixed(y))
			.append(" ] [ ").append(FixedMath.formatFixed(z))
			.append(" ] ]").toString();
	}
}
