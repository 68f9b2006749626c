package tennis;

/**
 * Fixed-point mathematics utilities using 16.16 format.
 * 16 bits for integer part, 16 bits for fractional part
 */
public final class FixedMath {

    // Pre-computed points for piecewise-linear interpolation, one for every step of 0.2
    private static int[] curveTable = new int[11];

    static {
        // Entry k is the curve value at input k*0.2, so entry 10 sits at 2.0. The entries rise, so
        // every segment delta is positive.
        curveTable[0] = fromParts(1, 0);
        curveTable[1] = fromParts(1, 2214);
        curveTable[2] = fromParts(1, 4918);
        curveTable[3] = fromParts(1, 8221);
        curveTable[4] = fromParts(2, 2255);
        curveTable[5] = fromParts(2, 7183);
        curveTable[6] = fromParts(3, 3201);
        curveTable[7] = fromParts(4, 552);
        curveTable[8] = fromParts(4, 9530);
        curveTable[9] = fromParts(6, 496);
        curveTable[10] = fromParts(7, 3891);
    }

    /**
     * Multiply two 16.16 fixed-point numbers
     * Formula: (a * b) >> 16
     */
    public static int mulFixed(int a, int b) {
        // Widened to long so the 32-bit operands cannot overflow before the shift. For example,
        // 1.5*2.0 is 98304*131072 >> 16 = 196608, which is 3.0.
        long product = (long) a * b;
        return (int) (product >> 16);
    }

    /**
     * Divide two 16.16 fixed-point numbers
     * Formula: (a << 16) / b
     */
    public static int divFixed(int a, int b) {
        // A zero divisor is treated as the raw value 1, so this never throws ArithmeticException.
        if (b == 0) b = 1;
        // Shifted as a long so the integer bits survive. For example, 1.0/2.0 is (65536 << 16) /
        // 131072 = 32768, which is 0.5; the quotient is truncated toward zero.
        long dividend = (long) a << 16;
        return (int) (dividend / b);
    }

    /**
     * Convert integer to fixed-point
     * Formula: value << 16
     */
    public static int toFixed(int value) {
        return value << 16;
    }

    /**
     * Convert fixed-point to integer with rounding
     * Formula: (value + 0x8000) >> 16 for positive, -(-value + 0x8000) >> 16 for negative
     */
    public static int toInt(int value) {
        // Rounds half away from zero, so 1.5 gives 2 and -1.5 gives -2. Zero takes the second
        // branch and returns 0.
        if (value > 0) {
            return (value + 0x8000) >> 16;
        } else {
            return -((-value + 0x8000) >> 16);
        }
    }

    /**
     * Create fixed-point from integer part and decimal digits
     * Example: fromParts(3, 1400) = 3.1400 in fixed-point
     */
    public static int fromParts(int integerPart, int fractionalPart) {
        // fractionalPart counts ten-thousandths and is always added, so fromParts(-1, 5000) is
        // -0.5. For example, 3, 1400 gives 196608 + 9175.
        int result = (integerPart << 16);

        // Fractional part is given in ten-thousandths
        int divisor = 10000;

        // Add fractional part
        result += divFixed(fractionalPart << 16, divisor << 16);
        return result;
    }

    /**
     * Fixed-point square root using digit-by-digit algorithm
     */
    public static int sqrt(int value) {
        int result = 0;
        int remainder = 0;

        // Consume two bits of the input per step
        for (int i = 0; i < 16; i++) {
            // Reads the value as unsigned, two bits per step, and yields the 16-bit integer root
            // of the raw word.
            remainder = remainder << 2 | value >>> 30;
            value <<= 2;
            result <<= 1;
            int trial = (result << 1) + 1;
            if (remainder >= trial) {
                remainder -= trial;
                result++;
            }
        }
        // The raw root of r*65536 is sqrt(r)*256, so shifting by 8 restores 16.16 with 8 usable
        // fractional bits. For example, 4.0 (262144) gives 512, then 131072.
        return result << 8;  // Adjust to fixed-point
    }

    /**
     * Format fixed-point number as decimal string with 4 decimal places
     */
    public static String formatFixed(int value) {
        String result = "";
        int fractionalPart;
        int decimalPart;

        // Handle negative numbers
        if (value < 0) {
            result = result + "-";
            value = -value;
        }

        // Get integer part
        decimalPart = value >> 16;
        result = result + decimalPart + ".";

        // Get fractional part with 4 decimal places
        fractionalPart = value - (decimalPart << 16);
        // The fraction is below 65536, so times 10000 still fits in an int. Digits are truncated,
        // not rounded, so 1.5 prints "1.5000".
        fractionalPart *= 10000;
        decimalPart = fractionalPart >> 16;

        // Add leading zeros for small fractional parts
        if (decimalPart < 1000) {
            result = result + "0";
            if (decimalPart < 100) {
                result = result + "0";
                if (decimalPart < 10) {
                    result = result + "0";
                }
            }
        }

        result = result + decimalPart;
        return result;
    }

    /**
     * Piecewise-linear lookup in the curve table.
     * Negative input gives 1.0, input of 2.0 and above gives the last table value.
     */
    public static int curveLookup(int difficulty) {
        // 13107 is 0.2 in 16.16, truncated from 13107.2. segment is computed before the sign test
        // but is only used for non-negative input.
        int segment = difficulty / 13107;
        int result;

        if (difficulty < 0) {
            result = 65536;  // 1.0 in fixed-point
        } else if (segment >= 10) {
            result = curveTable[10];
        } else {
            // Interpolate between curve points
            int baseValue = curveTable[segment];
            int delta = curveTable[segment + 1] - baseValue;
            int interpolation = difficulty - (segment * 13107);  // 65536 / 5 = 13107.2
            // The offset into the segment divided by 13107 is a 0..1 weight. For example, 0.5
            // (32768) gives segment 2, offset 6554 and weight about 0.5, so the result lies
            // halfway between entries 2 and 3.
            result = baseValue + mulFixed(divFixed(interpolation, 13107), delta);
        }

        return result;
    }
}
