/*
 * Gathers a layer's transform animations (anchor point, position, scale, rotation, skew, skew axis
 * and three opacities), builds each one from an AnimationContainer, and turns their current values
 * into an android Matrix. The constructor, addAnimationsToList, addListener and setProgress all
 * walk the same nine fields. addValueCallback can fill a field the container left null with a
 * StaticKeyframe or a one-keyframe KeyframeList. Callers set progress first and then read
 * getMatrix or getMatrixAtProgress; both rebuild and return the one shared matrix field, so each
 * call overwrites the previous result.
 */
package app.animation2;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.Collections;

import property.PropertyKeys;
import app.animation.AnimatableValue;
import app.animation.Keyframe2;
import app.animation.ScaleXY;
import app.animation.value.AnimationContainer;
import layer.LayerContext;

public class AnimatableTransform {

    /**
     * Declared as KeyframeList, not BaseKeyframe, because getMatrix reads them through
     * getFloatValue; the constructor casts whatever createAnimation returns, so for these two
     * properties it must return a KeyframeList.
     */
    public KeyframeList skew;
    public KeyframeList skewAxis;


    /**
     * The scratch buffer and the three skew matrices are always allocated by the constructor, since
     * skew may also be added later through a value callback. getMatrix touches them only inside its
     * skew branch.
     */
    public final float[] matrixValues;
    public BaseKeyframe anchorPoint;
    public BaseKeyframe position;
    public BaseKeyframe scale;
    public BaseKeyframe rotation;
    public final Matrix skewRotationMatrix;
    public final Matrix skewMatrix;
    public final Matrix skewResultMatrix;
    /**
     * Reset, refilled and returned as is by both getMatrix and getMatrixAtProgress, so a caller
     * that needs to keep a result must copy it before the next call.
     */
    public final Matrix matrix = new Matrix();
    public BaseKeyframe opacity;
    public BaseKeyframe startOpacity;
    public BaseKeyframe endOpacity;
    /**
     * Taken from container.isDirty() and fixed at construction; when true, getMatrix ignores
     * rotation and orients along the position path instead.
     */
    public final boolean separatePosition;

    /**
     * Each property is created from its own container getter, and a getter returning null leaves
     * that property null; opacity has no else branch, so it simply keeps its default of null.
     */
    public AnimatableTransform(AnimationContainer container) {
        this.anchorPoint = container.getKeyframeList() == null ? null : container.getKeyframeList().createAnimation();
        this.position = container.getSource() == null ? null : container.getSource().createAnimation();
        this.scale = container.getSettings() == null ? null : container.getSettings().createAnimation();
        this.rotation = container.getProgress() == null ? null : container.getProgress().createAnimation();
        this.skew = container.getStartValue() == null ? null : (KeyframeList) container.getStartValue().createAnimation();
        this.separatePosition = container.isDirty();
        if (this.skew != null) {
            this.skewRotationMatrix = new Matrix();
            this.skewMatrix = new Matrix();
            this.skewResultMatrix = new Matrix();
            this.matrixValues = new float[9];
        } else {
            this.skewRotationMatrix = new Matrix();
            this.skewMatrix = new Matrix();
            this.skewResultMatrix = new Matrix();
            this.matrixValues = new float[9];
        }

        this.skewAxis = container.getTrimStart() == null ? null : (KeyframeList) container.getTrimStart().createAnimation();
        if (container.getTransform() != null) {
            this.opacity = container.getTransform().createAnimation();
        }

        if (container.getEndValue() != null) {
            this.startOpacity = container.getEndValue().createAnimation();
        } else {
            this.startOpacity = null;
        }

        if (container.getTrimEnd() != null) {
            this.endOpacity = container.getTrimEnd().createAnimation();
        } else {
            this.endOpacity = null;
        }

    }

    /**
     * Registers all nine animations with the layer, opacities first, and passes on fields the
     * constructor left null without filtering them.
     */
    public void addAnimationsToList(LayerContext layer) {
        layer.addAnimation(this.opacity);
        layer.addAnimation(this.startOpacity);
        layer.addAnimation(this.endOpacity);
        layer.addAnimation(this.anchorPoint);
        layer.addAnimation(this.position);
        layer.addAnimation(this.scale);
        layer.addAnimation(this.rotation);
        layer.addAnimation(this.skew);
        layer.addAnimation(this.skewAxis);
    }

    /**
     * Attaches the listener only to animations that exist now; a property created later by
     * addValueCallback gets it only if this method runs again.
     */
    public void addListener(BaseKeyframe.KeyframeListener listener) {
        if (this.opacity != null) {
            this.opacity.addListener(listener);
        }

        if (this.startOpacity != null) {
            this.startOpacity.addListener(listener);
        }

        if (this.endOpacity != null) {
            this.endOpacity.addListener(listener);
        }

        if (this.anchorPoint != null) {
            this.anchorPoint.addListener(listener);
        }

        if (this.position != null) {
            this.position.addListener(listener);
        }

        if (this.scale != null) {
            this.scale.addListener(listener);
        }

        if (this.rotation != null) {
            this.rotation.addListener(listener);
        }

        if (this.skew != null) {
            this.skew.addListener(listener);
        }

        if (this.skewAxis != null) {
            this.skewAxis.addListener(listener);
        }

    }

    /**
     * Keys are compared by identity, so only the PropertyKeys constants themselves match. A
     * missing property becomes a StaticKeyframe around a default (a PointF at the origin, a fresh
     * ScaleXY, rotation 0.0f, opacity Integer 100, start and end opacity Float 100f); an existing
     * one just gets the callback. X_POSITION or Y_POSITION with a position that is not a
     * PathKeyframe falls through every branch and returns false, as any unknown key does.
     */
    public boolean addValueCallback(Object key, AnimatableValue callback) {
        if (key == PropertyKeys.ANCHOR_POINT) {
            if (this.anchorPoint == null) {
                this.anchorPoint = new StaticKeyframe(callback, new PointF());
            } else {
                this.anchorPoint.setValueCallback(callback);
            }
        } else if (key == PropertyKeys.POSITION) {
            if (this.position == null) {
                this.position = new StaticKeyframe(callback, new PointF());
            } else {
                this.position.setValueCallback(callback);
            }
        } else if (key == PropertyKeys.X_POSITION && this.position instanceof PathKeyframe) {
            ((PathKeyframe) this.position).setXValueCallback(callback);
        } else if (key == PropertyKeys.Y_POSITION && this.position instanceof PathKeyframe) {
            ((PathKeyframe) this.position).setYValueCallback(callback);
        } else if (key == PropertyKeys.SCALE) {
            if (this.scale == null) {
                this.scale = new StaticKeyframe(callback, new ScaleXY());
            } else {
                this.scale.setValueCallback(callback);
            }
        } else if (key == PropertyKeys.ROTATION) {
            if (this.rotation == null) {
                this.rotation = new StaticKeyframe(callback, 0.0f);
            } else {
                this.rotation.setValueCallback(callback);
            }
        } else if (key == PropertyKeys.OPACITY) {
            if (this.opacity == null) {
                this.opacity = new StaticKeyframe(callback, 100);
            } else {
                this.opacity.setValueCallback(callback);
            }
        } else if (key == PropertyKeys.START_OPACITY) {
            if (this.startOpacity == null) {
                this.startOpacity = new StaticKeyframe(callback, 100f);
            } else {
                this.startOpacity.setValueCallback(callback);
            }
        } else if (key == PropertyKeys.END_OPACITY) {
            if (this.endOpacity == null) {
                this.endOpacity = new StaticKeyframe(callback, 100f);
            } else {
                this.endOpacity.setValueCallback(callback);
            }
        } else if (key == PropertyKeys.SKEW) {
            if (this.skew == null) {
                // A missing skew becomes a KeyframeList with one keyframe at 0, and the callback
                // is then set in both the new and the existing case; a list made here is not
                // registered with the layer unless addAnimationsToList runs again.
                this.skew = new KeyframeList(Collections.singletonList(new Keyframe2(0.0f)));
            }

            this.skew.setValueCallback(callback);
        } else {
            if (key != PropertyKeys.SKEW_AXIS) {
                return false;
            }

            if (this.skewAxis == null) {
                this.skewAxis = new KeyframeList(Collections.singletonList(new Keyframe2(0.0f)));
            }

            this.skewAxis.setValueCallback(callback);
        }

        return true;
    }

    /**
     * Blanks all nine cells so each skew matrix starts from zeros before its own cells are set.
     * matrixValues is allocated at construction.
     */
    public final void clearMatrixValues() {
        for (int i = 0; i < 9; ++i) {
            this.matrixValues[i] = 0.0f;
        }

    }

    public BaseKeyframe getEndOpacity() {
        return this.endOpacity;
    }

    /**
     * Built by pre-concatenation, so the step added last acts first on a point: anchor offset,
     * then scale, skew, rotation and finally position. Example: anchor (5,5), scale (2,2),
     * position (10,20), no rotation or skew maps point (6,5) to (1,0), then (2,0), then (12,20).
     * Zero translations, a rotation of 0 and a scale of 1 are skipped.
     */
    public Matrix getMatrix() {
        this.matrix.reset();
        if (this.position != null) {
            // The position animation must yield a PointF here; a null value skips the translation.
            PointF positionValue = (PointF) this.position.getValue();
            if (positionValue != null) {
                if (positionValue.x != 0.0f || positionValue.y != 0.0f) {
                    this.matrix.preTranslate(positionValue.x, positionValue.y);
                }
            }
        }

        if (this.separatePosition) {
            // Orients along the motion path by sampling the position just ahead of the current progress.
            if (this.position != null) {
                float currentProgress = this.position.progress;
                PointF point = (PointF) this.position.getValue();
                float startX = point.x;
                float startY = point.y;
                // The position is probed 0.0001 ahead, then reset to the current progress. The
                // heading is atan2 of the step: a step of (1, 1) gives 45 degrees.
                this.position.setProgress(0.0001f + currentProgress);
                point = (PointF) this.position.getValue();
                this.position.setProgress(currentProgress);
                this.matrix.preRotate((float) Math.toDegrees(Math.atan2(point.y - startY, point.x - startX)));
            }
        } else {
            // Rotation is read as a Float from a StaticKeyframe, or through getFloatValue from a
            // KeyframeList; any other BaseKeyframe type would fail the cast.
            BaseKeyframe rotationAnimation = this.rotation;
            if (rotationAnimation != null) {
                float rotationValue;
                if (rotationAnimation instanceof StaticKeyframe) {
                    rotationValue = (Float) rotationAnimation.getValue();
                } else {
                    rotationValue = ((KeyframeList) rotationAnimation).getFloatValue();
                }

                if (rotationValue != 0.0f) {
                    this.matrix.preRotate(rotationValue);
                }
            }
        }

        if (this.skew != null) {
            // Skew is applied as a rotation onto the skew axis, a shear, then the rotation back.
            float axisCos;
            float axisSin;
            // With no skew axis, cosine 0 and sine 1 are used; these match an axis of 0, because
            // -0 + 90 = 90 and cos 90° = 0, sin 90° = 1.
            if (this.skewAxis == null) {
                axisCos = 0.0f;
            } else {
                // An axis of 90 gives an angle of 0, cosine 1 and sine 0, so both rotations are
                // the identity and the skew shears y by tan·x.
                axisCos = (float) Math.cos(Math.toRadians((double) (-this.skewAxis.getFloatValue() + 90.0f)));
            }

            if (this.skewAxis == null) {
                axisSin = 1.0f;
            } else {
                axisSin = (float) Math.sin(Math.toRadians((double) (-this.skewAxis.getFloatValue() + 90.0f)));
            }

            // Skew is given in degrees: 45 gives a tangent of about 1, and angles near 90 give
            // very large values.
            float skewTan = (float) Math.tan(Math.toRadians(this.skew.getFloatValue()));
            this.clearMatrixValues();
            float[] values = this.matrixValues;
            // Android Matrix values are row-major, so cells 0, 1, 3 and 4 form the 2x2 part: this
            // maps x to cos·x + sin·y and y to -sin·x + cos·y.
            values[0] = axisCos;
            values[1] = axisSin;
            values[3] = -axisSin;
            values[4] = axisCos;
            values[8] = 1.0f;
            this.skewRotationMatrix.setValues(this.matrixValues);
            this.clearMatrixValues();
            values = this.matrixValues;
            values[0] = 1.0f;
            // Cell 3 adds skewTan·x to y, giving a shear along y on top of the identity.
            values[3] = skewTan;
            values[4] = 1.0f;
            values[8] = 1.0f;
            this.skewMatrix.setValues(this.matrixValues);
            this.clearMatrixValues();
            values = this.matrixValues;
            // The transpose of the first rotation, which undoes it.
            values[0] = axisCos;
            values[1] = -axisSin;
            values[3] = axisSin;
            values[4] = axisCos;
            values[8] = 1.0f;
            this.skewResultMatrix.setValues(this.matrixValues);
            // This order makes points rotate first, then shear, then rotate back. setValues above
            // overwrites all three matrices on each call, so these in-place preConcat calls do not
            // build up across frames. With no skew axis and a 45 degree skew, (0,10) goes to
            // (10,0), then (10,10), then about (-10,10).
            this.skewMatrix.preConcat(this.skewRotationMatrix);
            this.skewResultMatrix.preConcat(this.skewMatrix);
            this.matrix.preConcat(this.skewResultMatrix);
        }

        // Scale must be a ScaleXY; a null value, or 1 on both axes, leaves the matrix unchanged.
        BaseKeyframe scaleAnimation = this.scale;
        if (scaleAnimation != null) {
            ScaleXY scaleValue = (ScaleXY) scaleAnimation.getValue();
            if (scaleValue != null) {
                if (scaleValue.getWidth() != 1.0f || scaleValue.getHeight() != 1.0f) {
                    this.matrix.preScale(scaleValue.getWidth(), scaleValue.getHeight());
                }
            }
        }

        if (this.anchorPoint != null) {
            PointF anchorValue = (PointF) this.anchorPoint.getValue();
            if (anchorValue != null) {
                if (anchorValue.x != 0.0f || anchorValue.y != 0.0f) {
                    // Moving the anchor to the origin first makes scale, skew and rotation happen
                    // around the anchor.
                    this.matrix.preTranslate(-anchorValue.x, -anchorValue.y);
                }
            }
        }

        return this.matrix;
    }

    /**
     * Applies a fraction of the current transform: translation times amount, scale raised to the
     * power amount, and rotation times amount about the anchor. Skew, the anchor offset and the
     * separatePosition orientation are not used, and progress is left unchanged. An amount of 0
     * gives the identity; with a scale of 4 and amount 0.5 the scale is 2, and a rotation of 90
     * becomes 45 degrees.
     */
    public Matrix getMatrixAtProgress(float amount) {
        PointF positionValue;
        if (this.position == null) {
            positionValue = null;
        } else {
            positionValue = (PointF) this.position.getValue();
        }

        ScaleXY scaleValue;
        if (this.scale == null) {
            scaleValue = null;
        } else {
            scaleValue = (ScaleXY) this.scale.getValue();
        }

        this.matrix.reset();
        if (positionValue != null) {
            this.matrix.preTranslate(positionValue.x * amount, positionValue.y * amount);
        }

        if (scaleValue != null) {
            this.matrix.preScale((float) Math.pow(scaleValue.getWidth(), amount), (float) Math.pow(scaleValue.getHeight(), amount));
        }

        if (this.rotation != null) {
            // Cast straight to Float, so the rotation animation's getValue must return a Float
            // here.
            float rotationValue = (Float) this.rotation.getValue();
            PointF anchorValue;
            if (this.anchorPoint == null) {
                anchorValue = null;
            } else {
                anchorValue = (PointF) this.anchorPoint.getValue();
            }

            Matrix target = this.matrix;
            float degrees = rotationValue * amount;
            float pivotX;
            // Without an anchor point, the rotation pivots about the origin.
            if (anchorValue == null) {
                pivotX = 0.0f;
            } else {
                pivotX = anchorValue.x;
            }

            float pivotY;
            if (anchorValue == null) {
                pivotY = 0.0f;
            } else {
                pivotY = anchorValue.y;
            }

            target.preRotate(degrees, pivotX, pivotY);
        }

        return this.matrix;
    }

    public BaseKeyframe getOpacity() {
        return this.opacity;
    }

    public BaseKeyframe getStartOpacity() {
        return this.startOpacity;
    }

    /**
     * Moves every existing animation to the same progress; getMatrix reads values at whatever
     * progress was last set here.
     */
    public void setProgress(float progress) {
        if (this.opacity != null) {
            this.opacity.setProgress(progress);
        }

        if (this.startOpacity != null) {
            this.startOpacity.setProgress(progress);
        }

        if (this.endOpacity != null) {
            this.endOpacity.setProgress(progress);
        }

        if (this.anchorPoint != null) {
            this.anchorPoint.setProgress(progress);
        }

        if (this.position != null) {
            this.position.setProgress(progress);
        }

        if (this.scale != null) {
            this.scale.setProgress(progress);
        }

        if (this.rotation != null) {
            this.rotation.setProgress(progress);
        }

        if (this.skew != null) {
            this.skew.setProgress(progress);
        }

        if (this.skewAxis != null) {
            this.skewAxis.setProgress(progress);
        }

    }
}
