package com.dallarix.realsafetechnology;

class StepDetector {

    private StepListener listener;
    private int sampleCount = 0;
    private float[] xValues = new float[50];
    private float[] yValues = new float[50];
    private float[] zValues = new float[50];

    private int velocityIndex = 0;
    private float[] velocities = new float[10];

    private long lastShakeTime = 0;
    private float previousVelocity = 0;

    void setListener(StepListener listener){
        this.listener = listener;
    }

    void addSample(long timeUNIXNS, float x, float y, float z) {

        float[] sample = new float[]{x,y,z};

        // Unwritten slots stay 0, so dividing by min(sampleCount, 50) averages only real samples
        // until the buffer fills.
        sampleCount++;
        xValues[sampleCount % xValues.length] = sample[0];
        yValues[sampleCount % xValues.length] = sample[1];
        zValues[sampleCount % xValues.length] = sample[2];

        // Normalize gravity
        float[] gravity = new float[]{
                VectorMath.sum(xValues) / Math.min(sampleCount,xValues.length),
                VectorMath.sum(yValues) / Math.min(sampleCount,xValues.length),
                VectorMath.sum(zValues) / Math.min(sampleCount,xValues.length)
        };

        float gravityVectorMag = VectorMath.magnitude(gravity);
        // A zero mean gives magnitude 0 and NaN components.
        gravity[0] /= gravityVectorMag;
        gravity[1] /= gravityVectorMag;
        gravity[2] /= gravityVectorMag;

        // Measure the velocity in the direction of the gravity vector but subtract gravity.
        float velocity = VectorMath.dot(gravity, sample) - gravityVectorMag;

        // Store the velocity samples in a circular array and sum them
        velocityIndex++;
        // The sum spans the last 10 values.
        velocities[velocityIndex % velocities.length] = velocity;
        float velocitySum = VectorMath.sum(velocities);

        System.out.println("Velocity: " + velocitySum);
        System.out.println("Old Velocity: " + previousVelocity);

        // This is where velocities are measured and an event is fired if it meets threshold.
        if(velocitySum > 5.0f && previousVelocity <= 5.0f && timeUNIXNS - lastShakeTime > 250000000L){
            // Fires only when the sum rises past 5.0, at least 250,000,000 ns (250 ms) after the
            // last shake; setListener must be called first.
            listener.onShake(timeUNIXNS);
            lastShakeTime = timeUNIXNS;
        }

        // Holds the summed value, not a single velocity.
        previousVelocity = velocitySum;
    }

}
