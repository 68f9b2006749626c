package tennis;

/**
 * 带名字的分数记录。
 */
public final class NamedScore {
    public int scoreA;
    public String name;
    public int scoreB;

    public NamedScore(int player1Score, String playerName, int player2Score) {
        scoreA = player1Score;
        name = playerName;
        scoreB = player2Score;
    }

    /**
     * Parses "A name B". Example: "12 abcdef 7" gives 12, "abcd", 7, because the name is cut to
     * four characters. With fewer than two spaces all fields keep their defaults.
     */
    public NamedScore(String text) {
        int firstSpace = text.indexOf(' ');
        int lastSpace = text.lastIndexOf(' ');

        if (firstSpace != -1 && lastSpace != -1 && firstSpace != lastSpace) {
            scoreA = Integer.parseInt(text.substring(0, firstSpace));
            scoreB =
                Integer.parseInt(text.substring(lastSpace + 1, text.length()));

            int pnLength = lastSpace - firstSpace - 1;
            if (pnLength > 4) {
                lastSpace -= pnLength - 4;
            }

            name = text.substring(firstSpace + 1, lastSpace);
        }
    }
}
