/*
 * Float helpers used by the step detector: the sum of elements, the Euclidean length, and a
 * three-component dot product.
 */
package com.dallarix.realsafetechnology;

class VectorMath {
    public static float sum(float[] vector){
        float sum = 0;
        for(int i = 0; i < vector.length; i++){
            sum += vector[i];
        }
        return sum;
    }

    public static float magnitude(float[] vector){
        float sum = 0;
        for(int i = 0; i < vector.length; i++){
            sum += vector[i] * vector[i];
        }
        return (float)Math.sqrt(sum);
    }

    public static float dot(float[] a, float[] b){
        // Reads only indices 0 to 2, so arrays shorter than three elements throw.
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }
}
