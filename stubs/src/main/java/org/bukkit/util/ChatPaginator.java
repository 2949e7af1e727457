// Stand-in for the Bukkit API: only what CubeGenetics calls.
package org.bukkit.util;

import java.util.ArrayList;
import java.util.List;

public class ChatPaginator {
	/** The text's lines (split at newlines, long ones wrapped) cut into pages; a page past the end gives the last one. */
	public static ChatPage paginate(String text, int pageNumber, int lineLength, int pageHeight) {
		List<String> lines = new ArrayList<String>();
		for (String line : text.split("\n"))
			wrap(line, lineLength, lines);
		int total = Math.max(1, (lines.size() + pageHeight - 1) / pageHeight);
		int page = Math.min(Math.max(pageNumber, 1), total);
		int from = (page - 1) * pageHeight;
		List<String> pageLines = lines.subList(Math.min(from, lines.size()), Math.min(from + pageHeight, lines.size()));
		return new ChatPage(pageLines.toArray(new String[0]), total);
	}

	/** Breaks at the last space that fits, else at lineLength, never inside a colour code. */
	private static void wrap(String line, int lineLength, List<String> lines) {
		while (line.length() > lineLength) {
			int cut = line.lastIndexOf(' ', lineLength);
			if (cut <= 0)
				cut = lineLength > 1 && line.charAt(lineLength - 1) == '\u00A7' ? lineLength - 1 : lineLength;
			lines.add(line.substring(0, cut));
			line = line.substring(line.charAt(cut) == ' ' ? cut + 1 : cut);
		}
		lines.add(line);
	}

	public static class ChatPage {
		private final String[] lines;
		private final int totalPages;

		public ChatPage(String[] lines, int totalPages) {
			this.lines = lines;
			this.totalPages = totalPages;
		}

		public String[] getLines() {
			return lines;
		}

		public int getTotalPages() {
			return totalPages;
		}
	}
}
