/*
 * A 2D point whose homogeneous w is 1, as MatrixMath multiplies it.
 */
package imageeffect;

public class HomogeneousPoint {

	public float x;
	public float y;
	public float w = 1;

	public HomogeneousPoint(float x, float y) {
		super ();
		this.x = x;
		this.y = y;
	}
}
