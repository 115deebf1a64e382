/*
 * Holds a 3D point or direction as longs, mostly in 16.16 fixed point, with in-place add,
 * subtract, scale, rotation about y and length operations.
 */
package unnamed;

// 标准点类.
public final class Vec3 {
	// 坐标.
	public long x,y,z;

	public Vec3() {

	}

	public Vec3(long x, long y, long z) {
		this.x=x;
		this.y=y;
		this.z=z;
	}

	public Vec3(Vec3 other) {
		this.x=other.x;
		this.y=other.y;
		this.z=other.z;
	}

	public final void set(Vec3 other) {
		this.x=other.x;
		this.y=other.y;
		this.z=other.z;
	}

	public final void set(long x, long y, long z) {
		this.x=x;
		this.y=y;
		this.z=z;
	}

	/**
	 * One scratch Vec2 is shared by every instance, as tempVector is for distance.
	 */
	private static Vec2 tempRotation= new Vec2();
	public final void rotateY(long a) {
		tempRotation.set(this.x, this.z);
		tempRotation.rotate(a);
		this.x=tempRotation.x;
		this.z=tempRotation.y;
	}

	public final void normalize() {
		long h;
		// A zero-length vector is left unchanged instead of being divided by zero.
		if((h=length())!=0)
		{
			this.x=(this.x<<16)/h;
			this.z=(this.z<<16)/h;
			this.y=(this.y<<16)/h;
		}
	}

	private long length() {
		long r;

		r=FixedMath.sqrt(x*x+z*z+y*y);

		return r;
	}

	public final long distance(Vec3 D) {
		tempVector.set(D.x-this.x,D.y-this.y, D.z-this.z);
		return tempVector.length();
	}

	private static Vec3 tempVector= new Vec3();

	public final void setLength(long L) {
		long t;
		if((t=length())!=0) {
			// not 0.
			long p;
			// p is the ratio L/length in 16.16: L=65536 and a length of 131072 give p=32768, which
			// halves each component.
			p=(L<<16)/t;
			this.x=(this.x*p)>>16;
			this.y=(this.y*p)>>16;
			this.z=(this.z*p)>>16;
		}
	}

	public final long dot(Vec3 av) {
		// this vector and another vector.
		long nT;
		// The sum is shifted right by 16, so 16.16 inputs give a 16.16 result.
		nT=(this.x*av.x+this.y*av.y+this.z*av.z)>>16;
		return nT;
	}

	public final void add(Vec3 av) {
		this.x=(this.x+av.x);
		this.y=(this.y+av.y);
		this.z=(this.z+av.z);
	}

	public final void subtract(Vec3 av) {
		this.x=(this.x-av.x);
		this.y=(this.y-av.y);
		this.z=(this.z-av.z);
	}

	/**
	 * s is 16.16: 32768 halves the vector and 131072 doubles it.
	 */
	public final void scale(long s) {
		this.x=(this.x*s);
		this.y=(this.y*s);
		this.z=(this.z*s);

		this.x=this.x>>16;
		this.y=this.y>>16;
		this.z=this.z>>16;
	}
}
