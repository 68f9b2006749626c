/*
 * Holds a 4x4 transform in FixedMath fixed point, one field per entry, and applies it to Vector4
 * values. The constructor starts from identity. setTransform replaces it with a perspective
 * projection, and setInverse with the inverse of a rotation-plus-translation transform; multiply
 * then maps points through it.
 */
package tennis;

// Matrix4 将给定的变换存储为4x4矩阵。那是
// 4行4列：
// [M00 M01 M02 M03]
// [M10 M11 M12 M13]
// [M20 M21 M22 M23]
// [M30 M31 M32 M33]
public final class Matrix4 {
    private int m00;
    private int m01;
    private int m02;
    private int m03;
    private int m10;
    private int m11;
    private int m12;
    private int m13;
    private int m20;
    private int m21;
    private int m22;
    private int m23;
    private int m30;
    private int m31;
    private int m32;
    private int m33;

    public Matrix4() {
        reset();
    }

    /**
     * Identity with toFixed(1) on the diagonal. Both setters call it first, though each then
     * assigns every entry itself.
     */
    private void reset() {
        m00 = FixedMath.toFixed(1) ;
        m01 = 0;
        m02 = 0;
        m03 = 0;
        
        m10 = 0;
        m11 = FixedMath.toFixed(1);
        m12 = 0;
        m13 = 0;
        
        m20 = 0;
        m21 = 0;
        m22 = FixedMath.toFixed(1);
        m23 = 0;
        
        m30 = 0;
        m31 = 0;
        m32 = 0;
        m33 = FixedMath.toFixed(1);
    }

    // 设置变换，使用 absMinX、absMaxX、absMinY 和 absMaxY 指定的边界，
    // 和 nearDepth 和 farDepth 的近和远深度
    public final void setTransform(int absMinX, 
                                   int absMaxX, 
                                   int absMinY, 
                                   int absMaxY, 
                                   int nearDepth, 
                                   int farDepth) {
        // dnear is 2n and dfar is 2nf, which gives the standard frustum matrix: x and y scale by
        // 2n/(r-l) and 2n/(t-b), z maps with -(f+n)/(f-n) and -2nf/(f-n), and w becomes -z. The
        // two x bounds, the two y bounds and the two depths must each differ, or a divisor is
        // zero.
        int dnear = FixedMath.mulFixed(FixedMath.toFixed(2), nearDepth);
        int dfar = FixedMath.mulFixed(dnear, farDepth);
        
        reset();
        
        m00 = FixedMath.divFixed(dnear, absMaxX - absMinX);
        m01 = 0;
        m02 = FixedMath.divFixed(absMaxX + absMinX, absMaxX - absMinX);
        m03 = 0;
        
        m10 = 0;
        m11 = FixedMath.divFixed(dnear, absMaxY - absMinY);
        m12 = FixedMath.divFixed(absMaxY + absMinY, absMaxY - absMinY);
        m13 = 0;
        
        m20 = 0;
        m21 = 0;
        m22 = FixedMath.divFixed(-(farDepth + nearDepth), farDepth - nearDepth);
        m23 = FixedMath.divFixed(-dfar, farDepth - nearDepth);
        
        m30 = 0;
        m31 = 0;
        m32 = FixedMath.toFixed(-1);
        m33 = 0;
    }

    public final void setInverse(int invWidth, int invHeight, int invNear, int barFar) {
        reset();
        
        // The entries first form [R | t]: R has 1 at the top and a 2x2 block of invWidth and
        // invHeight in rows and columns 1 and 2, and t is (0, invNear, barFar).
        m00 = FixedMath.toFixed(1);
        m01 = 0;
        m02 = 0;
        m03 = 0;
        
        m10 = 0;
        m11 = invWidth;
        m12 = -invHeight;
        m13 = invNear;
        
        m20 = 0;
        m21 = invHeight;
        m22 = invWidth;
        m23 = barFar;
         
        m30 = 0;
        m31 = 0;
        m32 = 0;
        m33 = FixedMath.toFixed(1);
        
        // The three swaps transpose R. When invWidth squared plus invHeight squared equals
        // toFixed(1), R is a rotation and its transpose is its inverse.
        int temp = m01;
        m01 = m10;
        m10 = temp;
        
        temp = m02;
        m02 = m20;
        m20 = temp;
        
        temp = m12;
        m12 = m21;
        m21 = temp;
        
        // l is R^T t, so the new last column -R^T t completes the inverse, which maps R p + t back
        // to p.
        int l00 = FixedMath.mulFixed(m00, m03) 
            + FixedMath.mulFixed(m01, m13)
            + FixedMath.mulFixed(m02, m23);
        
        int l10 = FixedMath.mulFixed(m10, m03)
            + FixedMath.mulFixed(m11, m13)
            + FixedMath.mulFixed(m12, m23);
        
        int l20 = FixedMath.mulFixed(m20, m03)
            + FixedMath.mulFixed(m21, m13)
            + FixedMath.mulFixed(m22, m23);
        
        m03 = -l00;
        m13 = -l10;
        m23 = -l20;
    }

    // 将4x4矩阵 m 与 4x1 向量 v 相乘，结果存入 out
    public static void multiply(Matrix4 m, Vector4 v, Vector4 out) {
        // out must be a different object from v, because v's components are read again after out.x
        // is written.
        out.x = FixedMath.mulFixed(m.m00, v.x)
            + FixedMath.mulFixed(m.m01, v.y)
            + FixedMath.mulFixed(m.m02, v.z)
            + FixedMath.mulFixed(m.m03, v.w);
        
        out.y = FixedMath.mulFixed(m.m10, v.x)
            + FixedMath.mulFixed(m.m11, v.y)
            + FixedMath.mulFixed(m.m12, v.z)
            + FixedMath.mulFixed(m.m13, v.w);
        
        out.z = FixedMath.mulFixed(m.m20, v.x)
            + FixedMath.mulFixed(m.m21, v.y)
            + FixedMath.mulFixed(m.m22, v.z)
            + FixedMath.mulFixed(m.m23, v.w);
        
        out.w = FixedMath.mulFixed(m.m30, v.x)
            + FixedMath.mulFixed(m.m31, v.y)
            + FixedMath.mulFixed(m.m32, v.z)
            + FixedMath.mulFixed(m.m33, v.w);
    }
}
