/** 16.16 fixed point */
public final class MathUtil
{
	public static int toFixed(int value)
	{
		return value << 16;
	}

	public static int toInt(int fixed)
	{
		return fixed >> 16;
	}
}
