/*
 * Draws rows of distinct random integers from minValue up to but not including maxValue, and sorts
 * each row in ascending order. The caller sets the column count and the exclusive upper bound,
 * calls generate, then reads getResults; each generate replaces results with a new array, which is
 * null before the first call. rows stays 1 and minValue 1, as only the constructor sets these
 * private fields.
 */
package numbers;

import java.util.Random;

final class NumberGenerator {

    private int[][] results;
    private int rows;
    private int columns;
    private int minValue;
    private int maxValue;
    /**
     * Static, so every generator draws from the same stream.
     */
    private static Random random = new Random();

    public NumberGenerator() {
        rows = 1;
        columns = 6;
        minValue = 1;
        maxValue = 91;
    }

    public final int getRows() {
        return rows;
    }

    public final int getColumns() {
        return columns;
    }

    public final void setColumns(int columns){
        this.columns = columns;
    }

    public final void setMaxValue(int value) {
        this.maxValue = value;
    }

    public final int[][] getResults() {
        return results;
    }

    /**
     * nextInt(maxValue) yields 0 to maxValue-1; with minValue 1 only 0 is too small, and 0 plus
     * another draw stays below maxValue, so the result lies in 1 to maxValue-1, for example 1 to
     * 90 when maxValue is 91.
     */
    private int nextNumber() {
        int result = random.nextInt(maxValue);

        while (result < minValue) {
            result += random.nextInt(maxValue);
        }
        return result;

    }

    final void generate() {

        results = new int[rows][columns];

        boolean equal = false;

        // Holds the values already accepted in the current row, at indexes below x.
        int[] checks = new int[columns];

        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                results[y][x] = nextNumber();
                // After a redraw the scan restarts from index 0, since the new value may match any
                // earlier entry.
                do {
                    equal = false;
                    for (int check = 0; check < x; check++) {
                        if (checks[check] == results[y][x]) {
                            results[y][x] = nextNumber();
                            equal = true;
                            break;
                        }
                    }
                } while (equal == true);
                checks[x] = results[y][x];
            }

            //Sort the row in ascending order
        	int[] rowArray = results[y];

            // Exchange sort: each position i ends up with the smallest remaining value; the second
            // condition only stops before the last index, which has nothing after it to compare.
            for (int i = 0; (i < rowArray.length) && ((i + 1) != rowArray.length); i++) {
                for (int j = i + 1; j < rowArray.length; j++) {
                    if (rowArray[j] < rowArray[i]) {
						int temp = rowArray[i];
						rowArray[i] = rowArray[j];
                        rowArray[j] = temp;
                    }
                }
            }

        }
    }
}
