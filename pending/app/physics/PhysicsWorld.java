/*
 * Keeps rigid bodies (RigidBody) and joints (Body) in two doubly linked lists headed by bodyList
 * and jointList, with a count kept beside each list. createJoint puts a joint into the world list
 * and also hooks its two edge nodes onto the contactEdges lists of the two bodies returned by
 * getTransform and getInitialTransform, so each body can reach its joints and the body at the
 * other end. destroyBody removes every joint found on a body's edge list before unlinking the body
 * itself. step runs solve, which clears the per-step flags and then calls solveIsland on each
 * active, unsolved body whose getContactCount() is nonzero.
 */
package app.physics;

import core.DebugLog;
import core.Vec2;

import physics.Body;
import physics.BodyDef;
import physics.ListEdge;

public class PhysicsWorld {

    /**
     * Head of the body list; createBody inserts at the head, so bodies run newest first, and the
     * field is null when the world is empty.
     */
    public RigidBody bodyList;
    public Body jointList;

    /**
     * Raised by each create call and lowered by each destroy call; the destroy methods return
     * early when their count is zero or below.
     */
    public int bodyCount;
    public int jointCount;

    /**
     * The no-argument constructor passes a fresh Vec2; getGravity returns this same reference.
     */
    public final Vec2 gravity;

    public PhysicsWorld() {
        this(new Vec2());
    }

    public PhysicsWorld(Vec2 gravity) {
        this.gravity = gravity;
        bodyList = null;
        jointList = null;
        bodyCount = 0;
        jointCount = 0;
    }

    /**
     * Builds and tags the body, then pushes it onto the head of the list in constant time; the
     * whole list is logged when debug logging is on.
     */
    public RigidBody createBody(Vec2 position, int width, int height, float density, float restitution, String tag) {
        RigidBody b = new RigidBody(position, width, height, density, restitution);
        b.setTag(tag);

        b.prev = null;
        b.next = bodyList;
        if (bodyList != null) {
            // The old head must point back to the new body, or later unlinking of the old head
            // would leave the new body's next dangling.
            bodyList.prev = b;
        }
        bodyList = b;
        ++bodyCount;

        if (DebugLog.isEnabled()) {
            dumpBodies();
        }
        return b;
    }

    /**
     * Returns null and leaves both lists and jointCount untouched when Body.create gives null.
     */
    public Body createJoint(BodyDef def) {
        Body j = Body.create(this, def);
        if (j == null) {
            return null;
        }

        // 添加到世界双链表中
        j.prev = null;
        j.next = jointList;
        if (jointList != null) {
            jointList.prev = j;
        }
        jointList = j;
        ++jointCount;

        // 将关节的两个边节点插入到两个刚性物体的边双链表中

        // 刚性物体body1的边(Edge)双链表
        j.contactEdges.body = j;
        j.contactEdges.shape = j.getInitialTransform();

        j.contactEdges.prev = null;
        j.contactEdges.next = j.getTransform().contactEdges;
        if (j.getTransform().contactEdges != null) {
            j.getTransform().contactEdges.prev = j.contactEdges;
        }
        j.getTransform().contactEdges = j.contactEdges;

        // 刚性物体body2的边(Edge)双链表
        j.jointEdges.body = j;
        // Mirror of the node above: it sits on the getInitialTransform body's list and points at
        // the getTransform body.
        j.jointEdges.shape = j.getTransform();

        j.jointEdges.prev = null;
        j.jointEdges.next = j.getInitialTransform().contactEdges;
        if (j.getInitialTransform().contactEdges != null) {
            j.getInitialTransform().contactEdges.prev = j.jointEdges;
        }
        j.getInitialTransform().contactEdges = j.jointEdges;

        return j;
    }

    /**
     * 删除单个刚性物体
     *
     * @param b 被删除的刚性物体
     */
    public void destroyBody(RigidBody b) {
        // 这个链表是非循环的
        if (bodyCount <= 0) return;

        // 1.删除该物体边链表中的所有关节
        ListEdge je = b.contactEdges;
        while (je != null) {
            // The next node is saved first because destroyJoint sets the visited node's prev and
            // next to null.
            ListEdge je0 = je.next;
            if (je.body != null) {
                // 删除关节,同时删除两个形状跟踪链表中的关节
                destroyJoint(je.body);
            }
            b.contactEdges = je0;
            je = je0;
        }
        b.contactEdges = null;

        // 2.从物体双链表中删除该物体
        RigidBody b0 = b.prev;
        RigidBody b1 = b.next;
        if (b0 != null) {
            b0.next = b1;
        }
        if (b1 != null) {
            b1.prev = b0;
        }
        // When the removed body was the head, the head moves to its successor, which is null if it
        // was the only body.
        if (b == bodyList) {
            bodyList = b1;
        }
        --bodyCount;
    }

    /**
     * Unlinks the joint from the world list, then unlinks each of its two edge nodes from its
     * body's list, moving that body's head when the node was first; the count check guards only an
     * empty list, so j is expected to be currently linked.
     */
    public void destroyJoint(Body j) {
        if (jointCount <= 0) return;
        // 从世界双链表中删除当前关节
        Body j0 = j.prev;
        Body j1 = j.next;
        if (j0 != null) {
            j0.next = j1;
        }
        if (j1 != null) {
            j1.prev = j0;
        }
        if (j == jointList) {
            jointList = j1;
        }

        // 从两个物体的边双链表中删除关节的边节点
        RigidBody b1 = j.getTransform();
        RigidBody b2 = j.getInitialTransform();

        // 从一个形状的边双链表中
        ListEdge je = j.contactEdges;

        ListEdge je0 = je.prev;
        ListEdge je1 = je.next;
        if (je0 != null) {
            je0.next = je1;
        }
        if (je1 != null) {
            je1.prev = je0;
        }
        if (je == b1.contactEdges) {
            b1.contactEdges = je1;
        }

        // The detached node's links are cleared so it no longer points into the body's list.
        je.prev = null;
        je.next = null;

        // 从另一个形状的边双链表中
        je = j.jointEdges;

        je0 = je.prev;
        je1 = je.next;
        if (je0 != null) {
            je0.next = je1;
        }
        if (je1 != null) {
            je1.prev = je0;
        }
        if (je == b2.contactEdges) {
            b2.contactEdges = je1;
        }

        je.prev = null;
        je.next = null;

        --jointCount;
    }

    /**
     * 求解所有处于活动状态且带有关节的刚性物体
     *
     * @param dt 物理步调时间
     */
    public final void solve(float dt) {
        // 清空所有物体的求解状态和所有关节的处理标记
        for (RigidBody bodies = this.bodyList; bodies != null; bodies = bodies.next) {
            bodies.solved = false;
        }
        for (Body joints = this.jointList; joints != null; joints = joints.next) {
            joints.awake = false;
        }

        // Bodies are visited in list order; a body marked solved here is later skipped as a joint
        // partner in solveIsland, so the newest bodies see joints to older ones first.
        for (RigidBody s1 = this.bodyList; s1 != null; s1 = s1.next) {
            // 跳过已求解、未激活或没有关节的物体
            if (s1.solved) continue;

            if (!s1.active) continue;
            if (s1.getContactCount() == 0) {
                continue;
            }

            solveIsland(s1, dt);
            // 标记为已求解
            s1.solved = true;
            s1.integrator.reset();
        }
    }

    /**
     * Steps one body in a fixed order: initialize, add acceleration times dt to velocity, damp,
     * handle its joints, move by the new velocity, then finish. Damping divides velocity by 1 +
     * dt·damping; with dt 0.1 and damping 2 the factor is 1/1.2, about 0.83.
     */
    public final void solveIsland(RigidBody s1, float time) {
        s1.initialize();

        // 速度 += 加速度 * dt
        s1.velocity.add(s1.integrator.getAcceleration(s1.tag).mul(time));

        // 线性阻尼
        s1.velocity.mul(1.0f / (1.0f + time * s1.damping));

        // 依次处理该物体上尚未处理的关节
        for (ListEdge je0 = s1.contactEdges; je0 != null; je0 = je0.next) {
            Body j = je0.body;
            // awake marks a joint as handled in this solve, so a joint reached from both of its
            // bodies is processed only once.
            if (j.awake) continue;

            j.awake = true;
            RigidBody s2 = je0.shape;
            // The joint stays marked even when skipped here, so it is not retried from the
            // partner's side.
            if (s2.solved || !s2.active) continue;

            j.solveSpring(s1, time);

            for (int j2 = 0; j2 < 4; j2 += 1) {
                je0.body.applyImpulse(s1);
            }
        }

        // 按速度更新位置
        s1.position.x += s1.velocity.x * time;
        s1.position.y += s1.velocity.y * time;

        s1.finish();
    }

    /**
     * One step is a single solve pass over the world with the given time.
     */
    public void step(float deltaTime) {
        solve(deltaTime);
    }

    public Vec2 getGravity() {
        return gravity;
    }

    public final void dumpBodies() {
        RigidBody b = this.bodyList;
        while (b != null) {
            DebugLog.log("world has body ====>>> " + b);
            b = b.next;
        }
    }
}
