/**
 * Fixed point with 10 fraction bits (1.0 = 1024) for the aim code. The aim squares pixel
 * distances, so 16 fraction bits would overflow past 181 px; 10 bits hold up to 1448 px.
 */
public final class MathUtil
{
	// sin of 0, 5, .. 90 degrees, times 1024
	public static final int[] sinTable = { 0, 89, 178, 265, 350, 433, 512, 587, 658, 724, 784, 839,
		887, 928, 962, 989, 1008, 1020, 1024 };

	// The same angles in the aim's units: a unit vector's x, shifted left 5 (sin * 32768)
	public static final int[] angleTable = { 0, 2856, 5690, 8481, 11207, 13848, 16384, 18795, 21063,
		23170, 25102, 26842, 28378, 29698, 30792, 31651, 32270, 32643, 32768 };

	public static final int toFixed(int n)
	{
		return n << 10;
	}

	public static final int multiply(int a, int b)
	{
		// The product goes through long before the shift. For example, 1536 * 2048 (1.5 * 2) gives
		// 3072 (3.0).
		return (int)((long)a * b >> 10);
	}

	public static final int divide(int a, int b)
	{
		// A zero b throws ArithmeticException.
		return (int)(((long)a << 10) / b);
	}

	// Square root of a non-negative fixed point value, rounded down
	public static final int sqrt(int a)
	{
		// Shifted by 10 so the root is fixed point too: sqrt(4096) gives 2048, that is sqrt 4 = 2.
		// A negative value gives 0.
		long n = (long)a << 10;
		int r = 0;
		for (int b = 1 << 20; b > 0; b >>= 1)
		{
			if ((long)(r + b) * (r + b) <= n)
				r += b;
		}
		return r;
	}
}
