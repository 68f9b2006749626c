/*
 * Static random helpers that share one Random.
 */
package tennis;

import java.util.Random;

/**
 * 随机数辅助类。
 */
public final class RandomUtil {
    private static Random random = new Random();

    public static int rollChance(int playerGoodness, int opponentGoodness) {
        // Returns 1 with chance about x/(x+y). For goodness 3 and 1, chance is 262144 and val <
        // 196608 about three times in four. If both are zero, the result is 0.
        int x = playerGoodness << 16;
        int y = opponentGoodness << 16;

        int chance = x + y;
        if (chance == 0)
            chance = 1;

        int val = random.nextInt() % chance;
        if (val < 0) {
            val *= -1;
        }
        if (val < x) {
            return 1;
        } else {
            return 0;
        }
    }

    public static int randomBelow(int maxValue) {
        if (maxValue == 0) {
            maxValue = 1;
        }
        return (random.nextInt() & 0x7fffffff) % maxValue;
    }
}
