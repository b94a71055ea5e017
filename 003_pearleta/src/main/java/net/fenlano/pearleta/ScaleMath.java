/*
 * Turns a transform matrix into a scale factor that grows with the squared length of its
 * translation.
 */
package net.fenlano.pearleta;

import org.joml.Matrix4fc;

public final class ScaleMath {
    public static float computeScaleFactor(Matrix4fc matrix) {
        double distanceSq = (double) matrix.m30() * matrix.m30() + (double) matrix.m31() * matrix.m31() + (double) matrix.m32() * matrix.m32();
        double basisLen = Math.sqrt((double) matrix.m20() * matrix.m20() + (double) matrix.m21() * matrix.m21() + (double) matrix.m22() * matrix.m22());
        if (!Double.isFinite(distanceSq) || !Double.isFinite(basisLen) || basisLen < 1.0E-6) {
            return 0.0F;
        }
        // Translation (0,0,10) with a unit third column gives 100 × 1e-5 = 0.001. Below 50 squared
        // units, the 0.0005 floor applies.
        return (float) (Math.max(0.0005, distanceSq * 1.0E-5) / basisLen);
    }
}
