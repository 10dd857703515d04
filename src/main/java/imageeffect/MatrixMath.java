/*
 * Maps a point through an android.graphics.Matrix by plain multiplication. transformPoint copies
 * the matrix's nine row-major values into a 3 by 3 array and multiplies it by the column vector x,
 * y, w. transformCoords does the same for bare coordinates.
 */
package imageeffect;

import android.graphics.Matrix;

public class MatrixMath {

	public static HomogeneousPoint transformPoint(Matrix matrix, HomogeneousPoint point) {
		float[] mvalues = new float[9];
		matrix.getValues (mvalues);
		float[][] matrixArray = new float[3][3];
		matrixArray[0][0] = mvalues[0];
		matrixArray[0][1] = mvalues[1];
		matrixArray[0][2] = mvalues[2];
		matrixArray[1][0] = mvalues[3];
		matrixArray[1][1] = mvalues[4];
		matrixArray[1][2] = mvalues[5];
		matrixArray[2][0] = mvalues[6];
		matrixArray[2][1] = mvalues[7];
		matrixArray[2][2] = mvalues[8];
		float[][] pointArray = new float[3][1];
		pointArray[0][0] = point.x;
		pointArray[1][0] = point.y;
		pointArray[2][0] = point.w;
		float[][] result = multiplyMatrices(matrixArray, pointArray);
		// Only the first two rows of the product are kept, and the new point's w is reset to 1.
		// For example, a translation by 10, 5 maps 2, 3 to 12, 8.
		return new HomogeneousPoint(result[0][0], result[1][0]);
	}

	public static float[] transformCoords(Matrix matrix, float x, float y) {
		HomogeneousPoint point = transformPoint (matrix, new HomogeneousPoint(x, y));
		return new float[] {point.x, point.y};
	}

	/**
	 * Row-by-column product of rectangular arrays whose sizes come from row 0. If a's column count
	 * differs from b's row count, it throws IllegalArgumentException.
	 */
	public static float[][] multiplyMatrices(float[][] a, float[][] b) {
		int aRows = a.length;
		int aColumns = a[0].length;
		int bRows = b.length;
		int bColumns = b[0].length;

		if (aColumns != bRows) {
			throw new IllegalArgumentException("A:Rows: " + aColumns + " did not match B:Columns " + bRows + ".");
		}

		float[][] result = new float[aRows][bColumns];
		for (int i = 0; i < aRows; i++) {
			for (int j = 0; j < bColumns; j++) {
				result[i][j] = 0;
			}
		}

		for (int i = 0; i < aRows; i++) { // aRow
			for (int j = 0; j < bColumns; j++) { // bColumn
				for (int k = 0; k < aColumns; k++) { // aColumn
					result[i][j] += a[i][k] * b[k][j];
				}
			}
		}

		return result;
	}
}
