public final class Layout {
	// The bottom-left corner {x, y} of each need's bar inside the 176x28 needs panel.
	public static final int[][] needBarPositions = { { 8, 12 }, { 68, 12 },
			{ 128, 12 }, { 8, 24 }, { 68, 24 }, { 128, 24 } };

	// The bottom-left corner {x, y} of each skill's bead inside the 176x28 skills panel.
	public static final int[][] skillBeadPositions = { { 14, 20 }, { 48, 20 },
			{ 82, 20 }, { 116, 20 }, { 150, 20 } };
}
