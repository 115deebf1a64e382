/*
 * Two-component vector in 16.16 fixed point (65536 is 1.0), where every product is shifted right
 * by 16 to stay in that scale. normalize, scale and rotate change the vector in place, while
 * perpendicular returns one shared scratch vector.
 */
package unnamed;

public final class Vec2 {
   public long x = 0L;
   public long y = 0L;
   private static Vec2 scratchVec = new Vec2();

   public final void set(long x, long y) {
      this.x = x;
      this.y = y;
   }

   public final void assign(Vec2 other) {
      this.x = other.x;
      this.y = other.y;
   }

   public final long length() {
      return FixedMath.sqrt(this.x * this.x + this.y * this.y);
   }

   public final long dot(Vec2 other) {
      return this.x * other.x + this.y * other.y >> 16;
   }

   public final long cross(Vec2 other) {
      // The sign is opposite to the usual this × other: this (1,0) with other (0,1) gives -1.0.
      return (other.x * this.y - other.y * this.x) >> 16;
   }

   public final void normalize() {
      long len = length();
      // A zero vector is left unchanged.
      if(len != 0L) {
         long largest;
         if(Math.abs(this.x) > Math.abs(this.y)) {
            largest = Math.abs(this.x);
         } else {
            largest = Math.abs(this.y);
         }

         // large components are divided by the reduced length to avoid overflow when shifting
         if(largest > 140737488355328L) {
            long oldX = this.x;
            long oldY = this.y;
            this.x = oldX / (len >> 16);
            this.y = oldY / (len >> 16);
         } else {
            // Shifting before dividing keeps the fraction: (3.0, 4.0) with length 5.0 becomes
            // (0.6, 0.8).
            this.x <<= 16;
            this.y <<= 16;
            this.x /= len;
            this.y /= len;
         }

      }
   }

   public final void scale(long factor) {
      this.x = this.x * factor >> 16;
      this.y *= factor;
      this.y >>= 16;
   }

   public final void rotate(long degrees) {
      if(degrees != 0L) {
         // Positive degrees turn clockwise when x points right and y up: (1,0) rotated by 90
         // degrees becomes (0,-1).
         long radians = (-degrees * FixedMath.PI >> 16) / 180L;
         long cos = FixedMath.cos(radians);
         long negSin = -FixedMath.sin(radians);
         long sin = -negSin;
         long newX = this.x * cos + this.y * negSin >> 16;
         long newY = this.x * sin + this.y * cos >> 16;
         this.x = newX;
         this.y = newY;
      }
   }

   /**
    * The result is one static vector, so the next call on any Vec2 overwrites it; copy it with
    * assign to keep it.
    */
   public final Vec2 perpendicular() {
      scratchVec.set(this.y, -this.x);
      return scratchVec;
   }
}
