package physics;

import dynamics.Transform;
import geometry.Vec2;

public class BodyDef {

    public Transform transform;

    public Transform initialTransform;

    /**
     * The maximum force. Defaults to no limit.
     */
    public float maxForce;

    public final Vec2 position;

    /**
     * The frequency in hertz.
     */
    public float frequencyHz;

    /**
     * The damping ratio. 0 = no damping, 1 = critical damping
     */
    public float dampingRatio;

    /**
     * Initialize the definition to default values.
     */
    public BodyDef() {
        position = new Vec2();
        position.set(0.0f, 0.0f);

        // Float.MAX_VALUE stands for no limit. All three defaults are non-negative, so Body takes
        // them over.
        maxForce = Float.MAX_VALUE;
        frequencyHz = 6.0f;
        dampingRatio = 0.8f;
    }
}
