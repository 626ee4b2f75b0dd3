final class LineAnalyzer {
	Cube board;

	/**
	 * The 76 lines of a 4x4x4 board, each as 4 cells given by x, y and plane coordinates.
	 */
	public int [][][] lines = new int[76][4][3];

	LineAnalyzer(Cube board){
		this.board = board;
	}

	/**
	 * Returns a pair {value[0], value[1]}. A line with only green marks takes valuesB then valuesA
	 * by count, and only red takes them the other way round. The count of 1..3 indexes entries
	 * 0..2; a line through a free cell never holds 4 marks. A mixed line scores {0, 0}.
	 */
	public final int [] evaluateLine(int lineIndex){//# evaluates the line at the index provided
                // Initialise counts and arrays
		byte greenCount = 0;
		byte redCount = 0;
		int [] value = {0,0};
		byte [] cellStates = new byte[4];
                // Look at each cell in the line and record what's there
		for (int i = 0; i <= 3; i++){
			cellStates[i] = this.board.cells
					[this.lines[lineIndex][i][0]]
					[this.lines[lineIndex][i][1]]
					[this.lines[lineIndex][i][2]].state;
			if(cellStates[i] == 1) greenCount++;
			if(cellStates[i] == 2) redCount++;
		}

                
                // A line holding both green and red scores zero
		if((greenCount > 0) && (redCount > 0)) 
                    {
                    value[1] = 0;
                    value[0] = 0;
                    return value;
                    }
                    // Score for green in this line
		if(greenCount > 0){
			// there are greens and no reds
			value[0] = this.board.valuesB[greenCount -1];
			value[1] = this.board.valuesA[greenCount -1];
			return value;
		}
                // Score for red in this line
		if (redCount > 0){
			// there are reds but no greens
			value[0] = this.board.valuesA[redCount -1];
			value[1] = this.board.valuesB[redCount -1];
			return value;
		}
                
                // An empty line scores zero
		return value; 
	}

	/**
	 * Returns the 4 cell objects of the line in the order they are stored.
	 */
	public final Cell [] getLineCells(int lineIndex){
		Cell [] lineCells = new Cell[4];
		for (int i = 0; i < 4; i++){
			lineCells[i] = this.board.cells
			[this.lines[lineIndex][i][0]]
			[this.lines[lineIndex][i][1]]
			[this.lines[lineIndex][i][2]];
		}
		return lineCells;
	}
}
