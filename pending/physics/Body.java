/*
 * Spring-driven body that couples its own velocity to a Transform's. solveSpring turns frequencyHz
 * and dampingRatio into damping and spring terms. It stores an effective invMass, gamma, a bias
 * vector and a solver matrix. applyImpulse then uses these to compute a correction and adds it to
 * both velocities, so solveSpring must run first in each step, with the same transform.
 */
package physics;

import app.physics.PhysicsWorld;
import dynamics.Transform;
import geometry.Mat22;
import geometry.Vec2;

public class Body {

    public final Vec2 origin;
    public Body prev = null;
    public Body next = null;
    public ListEdge jointEdges;
    public ListEdge contactEdges;
    public Transform transform;
    public Transform initialTransform;
    public float frequencyHz;
    public float dampingRatio;
    public float gamma = 0.0f;
    public float maxForce;
    public float invMass = 0.0f;
    public float timeScale;

    public final Vec2 forceAccum = new Vec2();
    public final Vec2 velocityAccum = new Vec2();
    public final Vec2 position = new Vec2();
    public final Vec2 velocity = new Vec2();
    public final Mat22 solver = new Mat22();
    public boolean awake;

    public Body(Vec2 origin, BodyDef def) {
        // origin is kept by reference, and applyImpulse overwrites its contents on every call, so
        // the vector passed in is changed.
        this.origin = origin;
        // copy fields from def
        transform = def.transform;
        initialTransform = def.initialTransform;
        awake = false;
        contactEdges = new ListEdge();
        jointEdges = new ListEdge();

        // the remaining settings are only taken over when none of them is negative
        if (def.frequencyHz < 0.0f || def.maxForce < 0.0f || def.dampingRatio < 0.0f) {
            return;
        }

        this.position.set(def.position);
        // forceAccum starts as position minus the initial rotation vector and is subtracted again
        // in solveSpring's error term; initialTransform must be non-null here.
        this.forceAccum.set(position).sub(this.initialTransform.getRotation());

        this.maxForce = def.maxForce;
        this.frequencyHz = def.frequencyHz;
        this.dampingRatio = def.dampingRatio;
    }

    public static Body create(final PhysicsWorld world, final BodyDef def) {
        return new Body(world.getGravity(), def);
    }


    /**
     * Get the transform associated with this body.
     */
    public final Transform getTransform() {
        return transform;
    }


    public final Transform getInitialTransform() {
        return this.initialTransform;
    }

    public Vec2 getPosition() {
        return this.position;
    }

    public void solveSpring(Transform transform, float dt) {
        this.timeScale = transform.timeScale;
        // 6.2831855f is 2π, so this is an angular frequency; the default 6 Hz gives about 37.70.
        float spring_force = frequencyHz * 6.2831855f;
        // With dampingRatio 0.8, a transform inverse mass of 1 and dt 1/60, the damping term is
        // about 60.32 and the spring term about 23.69.
        float damp_coefficient = transform.getInvMass() * 2.0f * dampingRatio * spring_force;
        float spring_coefficient = transform.getInvMass() * (spring_force * spring_force) * dt;
        aggregateForceAndElasticity(damp_coefficient, spring_coefficient, dt);
        this.solver.invert();

        // The position error, transform.position minus forceAccum minus position, is scaled by
        // gamma into the bias that applyImpulse adds.
        this.velocityAccum.set(transform.position).sub(forceAccum).sub(position);
        this.velocityAccum.scaleBy(gamma);
        transform.velocity.x += this.timeScale * velocity.x;
        transform.velocity.y += this.timeScale * velocity.y;
    }

    /**
     * In the example the sum is 84.01, so invMass becomes 84.01/60 ≈ 1.40 and then ≈ 0.714, and
     * gamma ≈ 16.9; the nonzero check skips the reciprocal when dt is 0.
     */
    private void aggregateForceAndElasticity(float dampCoefficient, float springCoefficient, float dt) {
        float elasticSum = dampCoefficient + springCoefficient;
        // below the epsilon the previous value is kept
        if (elasticSum > 1.1920929e-07f) {
            invMass = dt * elasticSum;
        }

        if (elasticSum > 1.1920929e-07f && invMass != 0.0f) {
            invMass = (float) 1 / invMass;
        }

        // Only the two diagonal entries are written; with timeScale 1 the example gives about
        // 1.714.
        float element = invMass + timeScale;

        gamma = springCoefficient * invMass;

        this.solver.col1.x = element;
        this.solver.col2.y = element;
    }

    /**
     * Set the damping ratio.
     */
    public void setDampingRatio(float ratio) {
        this.dampingRatio = ratio;
    }


    /**
     * Set the frequency in Hertz.
     */
    public void setFrequencyHz(float hz) {
        this.frequencyHz = hz;
    }


    public void setPosition(float x, float y) {
        this.position.x = x;
        this.position.y = y;
    }

    public void setPosition(final Vec2 v) {
        this.position.set(v);
    }

    /**
     * origin is set to minus (velocity × invMass + bias + transform.velocity) and solved against
     * solver. The result is added to velocity unscaled and to transform.velocity after being
     * scaled in place by timeScale.
     */
    public void applyImpulse(Transform transform) {

        origin.set(velocity);
        origin.scaleBy(invMass);
        origin.add(velocityAccum);
        origin.add(transform.velocity);
        origin.negate();

        Mat22.solve(solver, origin, origin);

        velocity.add(origin);
        transform.velocity.add(origin.scaleBy(timeScale));
    }
}
