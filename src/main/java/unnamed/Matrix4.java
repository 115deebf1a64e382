/*
 * Holds a 3x4 affine transform in 16.16 fixed point, where 65536 stands for 1.0. Rows x, y and z
 * each carry three rotation entries plus a translation in the last column. translate adds to that
 * column, rotateY mixes the x and z rows, multiply premultiplies by another matrix, and transform
 * applies the result to a Vec3 in place.
 */
package unnamed;

// 矩阵类&方法.
// 带平移分量的3x4矩阵.
// (主要是用于3D物品在空间的移动，旋转等操作).
public final class Matrix4 {
	public long x0, x1, x2, x3, y0, y1,
			y2, y3, z0, z1, z2, z3;

	/**
	 * Starts as identity: the diagonal entries are 1.0 and all other fields default to 0.
	 */
	public Matrix4() {
		this.y1 = 65536L;
		this.z2 = 65536L;
		this.x0 = 65536L;
	}

	public final void copyFrom(Matrix4 other) {
		this.x0 = other.x0;
		this.x1 = other.x1;
		this.x2 = other.x2;
		this.x3 = other.x3;
		
		this.y0 = other.y0;
		this.y1 = other.y1;
		this.y2 = other.y2;
		this.y3 = other.y3;
		
		this.z0 = other.z0;
		this.z1 = other.z1;
		this.z2 = other.z2;
		this.z3 = other.z3;
	}

	public final void translate(long x, long y, long z){
		 this.x3+= x;
		 this.y3+= y;
		 this.z3+= z;
	}

	public final void rotateY(long a) {
		long sin, cos;
		long old00, old01, old02, old03;
		long old20, old21, old22, old23;

		
		// 绕y轴旋转.
		sin=FixedMath.sin(-a);
		cos=FixedMath.cos(-a);

		// Both rows are saved before any write, because each new x entry needs the old z entry and
		// each new z entry needs the old x entry.
		old00=this.x0;
		old01=this.x1;
		old02=this.x2;
		old03=this.x3;

		old20=this.z0;
		old21=this.z1;
		old22=this.z2;
		old23=this.z3;

		// Each product of two 16.16 values is shifted right by 16 to stay in 16.16; the y row
		// keeps its values.
		this.x0=(cos*old00+sin*old20)>>16;
		this.x1=(cos*old01+sin*old21)>>16;
		this.x2=(cos*old02+sin*old22)>>16;
		this.x3=(cos*old03+sin*old23)>>16;

		this.z0=(cos*old20-sin*old00)>>16;
		this.z1=(cos*old21-sin*old01)>>16;
		this.z2=(cos*old22-sin*old02)>>16;
		this.z3=(cos*old23-sin*old03)>>16;
	}

	// this = m * this.
	public final void multiply(Matrix4 m) {
		long old00, old01,old02,old03;
		long old10, old11,old12,old13;
		long old20, old21,old22,old23;
		
		// m is copied out first, and every new entry is computed before any field is written, so
		// passing this as m also works.
		old00=m.x0;
		old01=m.x1;
		old02=m.x2;
		old03=m.x3;

		old10=m.y0;
		old11=m.y1;
		old12=m.y2;
		old13=m.y3;
				
		old20=m.z0;
		old21=m.z1;
		old22=m.z2;
		old23=m.z3;

		long n00=(old00*this.x0+old01*this.y0+old02*this.z0)>>16;
		long n01=(old00*this.x1+old01*this.y1+old02*this.z1)>>16;
		long n02=(old00*this.x2+old01*this.y2+old02*this.z2)>>16;
		// Both matrices are treated as 4x4 with an implicit last row of 0,0,0,1, so m's
		// translation is added after m's rotation acts on this one; for example, an identity m
		// with x3=65536 moves this.x3 by 1.0.
		long n03=((old00*this.x3+old01*this.y3+old02*this.z3)>>16)+old03;

		long n10=(old10*this.x0+old11*this.y0+old12*this.z0)>>16;
		long n11=(old10*this.x1+old11*this.y1+old12*this.z1)>>16;
		long n12=(old10*this.x2+old11*this.y2+old12*this.z2)>>16;
		long n13=((old10*this.x3+old11*this.y3+old12*this.z3)>>16)+old13;

		long n20=(old20*this.x0+old21*this.y0+old22*this.z0)>>16;
		long n21=(old20*this.x1+old21*this.y1+old22*this.z1)>>16;
		long n22=(old20*this.x2+old21*this.y2+old22*this.z2)>>16;
		long n23=((old20*this.x3+old21*this.y3+old22*this.z3)>>16)+old23;

		//after modify.
		this.x0=n00;
		this.x1=n01;
		this.x2=n02;
		this.x3=n03;

		this.y0=n10;
		this.y1=n11;
		this.y2=n12;
		this.y3=n13;

		this.z0=n20;
		this.z1=n21;
		this.z2=n22;
		this.z3=n23;
	}

	public final void setIdentity() {
		this.x0=65536L;
		this.x1=0L;
		this.x2=0L;
		this.x3=0L;

		this.y0=0L;
		this.y1=65536L;
		this.y2=0L;
		this.y3=0L;

		this.z0=0L;
		z1=0L;
		this.z2=65536L;
		z3=0L;
	}

	public final void transform(Vec3 t) {
		long tx, ty, tz;

		 // Only x0, x2, z0, z2 and the translation column are used: the point turns in the x-z
		 // plane and y is only shifted by y3, so entries that involve y have no effect here.
		 tx=t.x;
		 ty=t.y;
		 tz=t.z;

		 // 修改t.
		 t.x=((tx*this.x0+tz*this.x2)>>16)+this.x3;
		 t.y=ty+this.y3;
		 t.z=((tx*this.z0+tz*this.z2)>>16)+this.z3;
	}

	public final String toString() {
		// Prints the raw fixed-point numbers row by row in x, y, z order, with rows separated by
		// ';'.
		return new StringBuffer().append("[").append(this.x0).append(",")
				.append(this.x1).append(",").append(this.x2).append(",")
				.append(this.x3).append(";").append(this.y0).append(",")
				.append(this.y1).append(",").append(this.y2).append(",")
				.append(this.y3).append(";").append(this.z0).append(",")
				.append(this.z1).append(",").append(this.z2).append(",")
				.append(this.z3).append("]").toString();
	}

}
