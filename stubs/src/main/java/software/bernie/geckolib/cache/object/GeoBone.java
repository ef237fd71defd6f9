// Stand-in for GeckoLib's GeoBone (not the real library): only the members lwwwwmod uses.
// Rotations are radians; resetPose() restores the pose read from the model file.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

public class GeoBone implements CoreGeoBone {
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    /**
     * Pivot and starting rotation are fixed once built in this stub, and no position offsets are
     * kept, unlike GeckoLib's bone, whose pivot and position can be set.
     */
    private final float pivotX, pivotY, pivotZ, initialRotX, initialRotY, initialRotZ;
    private float rotX, rotY, rotZ, scaleX = 1, scaleY = 1, scaleZ = 1;
    private boolean hidden;

    /**
     * Takes the pivot and starting rotation directly, unlike GeckoLib's constructor, which takes
     * the parent bone, mirror, inflate and render flags.
     */
    public GeoBone(String name, float pivotX, float pivotY, float pivotZ, float rotX, float rotY, float rotZ) {
        this.name = name;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        this.initialRotX = rotX;
        this.initialRotY = rotY;
        this.initialRotZ = rotZ;
        resetPose();
    }

    public void resetPose() {
        rotX = initialRotX;
        rotY = initialRotY;
        rotZ = initialRotZ;
        scaleX = scaleY = scaleZ = 1;
        hidden = false;
    }

    public String getName() {
        return name;
    }

    public List<GeoBone> getChildBones() {
        return children;
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public float getPivotZ() {
        return pivotZ;
    }

    @Override
    public float getRotX() {
        return rotX;
    }

    @Override
    public float getRotY() {
        return rotY;
    }

    @Override
    public float getRotZ() {
        return rotZ;
    }

    @Override
    public void setRotX(float rotX) {
        this.rotX = rotX;
    }

    @Override
    public void setRotY(float rotY) {
        this.rotY = rotY;
    }

    @Override
    public void setRotZ(float rotZ) {
        this.rotZ = rotZ;
    }

    @Override
    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    @Override
    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    @Override
    public void setScaleZ(float scaleZ) {
        this.scaleZ = scaleZ;
    }

    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }

    public boolean isHidden() {
        return hidden;
    }
}
