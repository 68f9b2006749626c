package tennis;

/**
 * 带名字的分数记录。
 */
public final class NamedScore {
    public int rank;
    public String name;
    public int points;

    public NamedScore(int rank, String playerName, int points) {
        this.rank = rank;
        name = playerName;
        this.points = points;
    }

    /**
     * Parses "rank name points". Example: "12 abcdef 7" gives 12, "abcd", 7, because the name is
     * cut to four characters. With fewer than two spaces all fields keep their defaults.
     */
    public NamedScore(String text) {
        int firstSpace = text.indexOf(' ');
        int lastSpace = text.lastIndexOf(' ');

        if (firstSpace != -1 && lastSpace != -1 && firstSpace != lastSpace) {
            rank = Integer.parseInt(text.substring(0, firstSpace));
            points =
                Integer.parseInt(text.substring(lastSpace + 1, text.length()));

            int pnLength = lastSpace - firstSpace - 1;
            if (pnLength > 4) {
                lastSpace -= pnLength - 4;
            }

            name = text.substring(firstSpace + 1, lastSpace);
        }
    }
}
