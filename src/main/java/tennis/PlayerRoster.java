/*
 * Keeps the game's 16 players and a second array holding the same records ordered by score. The
 * constructor builds the records from fixed name, country and stat tables in the current language.
 * sortByRank reorders rankedPlayers and rewrites each rank. save and load stream every record in
 * players order, and a loaded roster gets each id equal to its index.
 */
package tennis;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class PlayerRoster {
	private static String[] englishNames = { "Jason Finlow", "Tyrone Gardner",
			"Serge Sauvage", "Ralf Maeder", "Diego Cortez", "Frans Niehuijs",
			"Li Xan Chien", "Oxana Popova", "Samira Hassan", "Elke Moor-Watt",
			"Yvette Bollier", "Cathy Waters", "Flavia Bossoni",
			"Maria Garcia", "Jana Stankovic", "Roger Federer" };

	private static String[] chineseNames = { "贾森", "泰隆", "索维奇", "拉尔", "科特斯", "弗兰斯",
			"三黎", "奥萨", "萨米", "莫尔", "伊韦", "凯蒂", "维亚", "加西亚", "扬斯", "费德勒" };

	/**
	 * Four values per player, in the order they are passed to PlayerRecord; the 16 players use all
	 * 64.
	 */
	private static final int[] playerStats = { 2, 2, 4, 0, 5, 4, 5, 1, 2, 1, 3,
			2, 1, 1, 2, 3, 4, 2, 4, 4, 4, 4, 5, 5, 4, 4, 3, 6, 1, 2, 1, 0, 5, 5,
			3, 1, 3, 4, 3, 2, 1, 1, 1, 3, 4, 5, 3, 4, 2, 4, 1, 5, 3, 4, 2, 6, 5,
			5, 4, 7, 5, 5, 5, 8 };

	private static final String[] countryCodes = { "GBR", "USA", "FRA", "GER",
			"MEX", "NLD", "CHN", "RUS", "EGY", "AUT", "CAN", "AUS", "ITA",
			"ESP", "YUG", "CH" };

	private static final String[] chineseCountries = { "大不列颠", "美国", "法国", "德国",
			"墨西哥", "荷兰", "中国", "俄罗斯", "埃及", "奥地利", "加拿大", "澳大利亚", "意大利", "西班牙",
			"南斯拉夫", "瑞士" };

	public PlayerRecord[] players = null;
	public PlayerRecord[] rankedPlayers = null;
	public Vector rankingList = null;

	public PlayerRoster() {
		players = new PlayerRecord[16];
		rankedPlayers = new PlayerRecord[16];
		initPlayers();
	}

	private void initPlayers() {
		int statBase = 0;
		for (int i = 0; i < 16; i++) {
			// When Texts.isChinese is true the Chinese name and country are used. Otherwise the
			// English name and code are used.
			if (!Texts.isChinese) {
				players[i] = new PlayerRecord(i, englishNames[i],
						countryCodes[i], playerStats[statBase],
						playerStats[statBase + 1], playerStats[statBase + 2],
						false, playerStats[statBase + 3], i + 1);
			} else {
				players[i] = new PlayerRecord(i, chineseNames[i],
						chineseCountries[i], playerStats[statBase],
						playerStats[statBase + 1], playerStats[statBase + 2],
						false, playerStats[statBase + 3], i + 1);
			}
			// Both arrays start with the same record at each index, so the starting rank of i + 1
			// matches the array order.
			rankedPlayers[i] = players[i];
			statBase += 4;
		}
	}

	public final void refreshNames() {
		// rankedPlayers holds these same records, so it follows without a copy. The registered
		// player keeps the name and country that were typed for it.
		for (int i = 0; i < 16; i++) {
			if (players[i].registered)
				continue;
			if (!Texts.isChinese) {
				players[i].name = englishNames[i];
				players[i].country = countryCodes[i];
			} else {
				players[i].name = chineseNames[i];
				players[i].country = chineseCountries[i];
			}
		}
	}

	public final void sortByRank() {
		boolean swapped = true;
		while (swapped) {
			swapped = false;
			// Bubble sort on descending score, repeated until a full pass makes no swap. The
			// strict comparison leaves equal scores in their current order.
			for (int i = 0; i < 15; i++) {
				if (rankedPlayers[i].score < rankedPlayers[i + 1].score) {
					PlayerRecord tmp = rankedPlayers[i];
					rankedPlayers[i] = rankedPlayers[i + 1];
					rankedPlayers[i + 1] = tmp;
					swapped = true;
				}
			}
		}
		// Ranks are rewritten from the sorted order, so tied scores still get distinct consecutive
		// ranks.
		for (int i = 0; i < 16; i++) {
			rankedPlayers[i].rank = i + 1;
		}
	}

	public final String getPlayerName(int idx) {
		return players[idx].getLastName();
	}

	/**
	 * Returns the first registered record, or null when no record is registered.
	 */
	public final PlayerRecord getSelectedPlayer() {
		for (int i = 0; i < 16; i++) {
			if (players[i].registered)
				return players[i];
		}
		return null;
	}

	/**
	 * Each NamedScore copies the name and score at this moment, so later score changes do not show
	 * in the list.
	 */
	public final Vector buildRankingList() {
		sortByRank();
		Vector list = new Vector();
		for (int i = 0; i < 16; i++) {
			list.addElement(new NamedScore(i + 1, rankedPlayers[i].name,
					rankedPlayers[i].score));
		}
		return list;
	}

	public final void save(DataOutputStream dos) throws IOException {
		for (int i = 0; i < 16; i++) {
			players[i].save(dos);
		}
	}

	public final void load(DataInputStream dis) throws IOException {
		rankingList = null;
		for (int i = 0; i < 16; i++) {
			players[i].load(dis);
			// Resetting ids to the array index lets an id serve as an index into players, as
			// Tournament uses it.
			players[i].id = i;
		}
		sortByRank();
	}

	/**
	 * Rank 1 to 6 gives tier 0, 7 to 14 gives tier 1, and 15 or more gives tier 2.
	 */
	public static int rankTier(int rank) {
		if (rank <= 6)
			return 0;
		if (rank <= 14)
			return 1;
		return 2;
	}
}
